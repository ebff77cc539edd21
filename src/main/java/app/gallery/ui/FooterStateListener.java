/*
 * Four-argument function that ignores its arguments, asks the footer container's scheduler to run
 * its update with zero delay and returns Unit. The kind value picks a switch branch, but every
 * branch makes the same schedule call, so any kind, including values other than 0 and 1, behaves
 * the same way.
 */
package app.gallery.ui;

import com.taltato.gallery.view.FooterBarContainer;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Reschedules the footer layout update when an observed activity property changes.
 */
public final class FooterStateListener implements Function4 {

    public final int kind;

    public final FooterBarContainer container;

    public FooterStateListener(FooterBarContainer footerBarContainer, int i) {
        this.kind = i;
        this.container = footerBarContainer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        Unit unit = Unit.INSTANCE;
        FooterBarContainer footerBarContainer = this.container;
        switch (this.kind) {
            case 0:
                footerBarContainer.scheduler.schedule(0L);
                return unit;
            case 1:
                footerBarContainer.scheduler.schedule(0L);
                return unit;
            default:
                footerBarContainer.scheduler.schedule(0L);
                return unit;
        }
    }
}
