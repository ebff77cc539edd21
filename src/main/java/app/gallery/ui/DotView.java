/*
 * Draws one filled, anti-aliased circle at the centre of the view. The colour and radius are read
 * from resources once, in the constructor, and onDraw reuses that cached paint and radius on every
 * frame.
 */
package app.gallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.protobuf.Preconditions;

public final class DotView extends View {
  public final Paint paint;
  public final float radius;

  public DotView(Context context) {
    super(context);
    Paint paint = new Paint();
    // With a null context the colour falls back to 0 and the radius falls back to 0.
    paint.setColor(context != null ? context.getColor(2131100532) : 0);
    paint.setAntiAlias(true);
    this.paint = paint;
    Resources resources = context != null ? context.getResources() : null;
    this.radius = resources != null
            ? (float) resources.getDimensionPixelSize(2131166365)
            : 0.0F;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    Preconditions.checkNotNullParameter(canvas, "canvas");
    super.onDraw(canvas);
    // The centre ignores padding. For example, a 40x20 view draws at (20, 10).
    float cx = (float) this.getWidth() / 2.0F;
    float cy = (float) this.getHeight() / 2.0F;
    canvas.drawCircle(cx, cy, this.radius, this.paint);
  }
}
