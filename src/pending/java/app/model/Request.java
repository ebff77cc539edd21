/*
 * An immutable request value that bundles a kind string, a render key, an optional source
 * MediaItem, metrics, a render mode and an EmptyValue marker. equals compares all six fields, and
 * hashCode needs every field except source to be non-null.
 */
package app.model;

import app.collect.ArrayImmutableList;
import app.collect.EmptyCollection;
import app.util.ImmutableList;
import app.util.FieldKeys;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Request {
   public static final int NONE;
   public final String kind;
   public final MediaItem source;
   public final AlbumSet metrics;
   public final RenderMode mode;
   public final Category renderKey;
   public final EmptyValue marker;

   public Request(String kind, Category renderKey, MediaItem source, AlbumSet metrics, RenderMode mode, EmptyValue marker) {
      this.kind = kind;
      this.source = source;
      this.metrics = metrics;
      this.mode = mode;
      this.renderKey = renderKey;
      this.marker = marker;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Request)) {
         return false;
      } else {
         Request that = (Request)other;
         if (!Objects.equals(this.kind, that.kind)) {
            return false;
         } else if (!this.renderKey.equals(that.renderKey)) {
            return false;
         } else if (!Objects.equals(this.source, that.source)) {
            return false;
         } else if (!this.metrics.equals(that.metrics)) {
            return false;
         } else if (!Objects.equals(this.mode, that.mode)) {
            return false;
         } else {
            // Any two EmptyValue markers are equal, so this test only tells a null marker apart
            // from a present one.
            return Objects.equals(this.marker, that.marker);
         }
      }
   }

   @Override
   public final int hashCode() {
      int hash = this.kind.hashCode();
      MediaItem source = this.source;
      int sourceHash = 0;
      // source is the only field allowed to be null; a null source adds 0.
      if (source != null) {
         sourceHash = source.hashCode();
      }

      hash = hash * 31 + sourceHash;
      // Terms come in the order kind, source, metrics, renderKey, mode, marker, and each step
      // multiplies by 31; the marker adds 0, because EmptyValue.hashCode returns 0.
      return (((hash * 31 + this.metrics.hashCode()) * 31 + this.renderKey.hashCode()) * 31 + this.mode.hashCode()) * 31 + this.marker.hashCode();
   }

   static {
      // Only NONE is assigned here. The builders are built and the shared empty constants are read
      // when the class loads, but nothing is kept.
      NONE = 0;
      ConfigBuilder configBuilder = new ConfigBuilder();
      ArrayImmutableList emptyList = ImmutableList.EMPTY;
      EmptyCollection emptyCollection = EmptyCollection.EMPTY;
      List list = Collections.EMPTY_LIST;
      EmptyCollection otherEmptyCollection = EmptyCollection.EMPTY;
      MetricsBuilder metricsBuilder = new MetricsBuilder();
      EmptyValue emptyValue = EmptyValue.empty;
      configBuilder.build();
      metricsBuilder.build();
      RenderMode emptyMode = RenderMode.EMPTY;
      app.util.StringFormatter.fieldKeys(0, 1, 2, 3, 4);
      FieldKeys.keyFor(5);
   }

}
