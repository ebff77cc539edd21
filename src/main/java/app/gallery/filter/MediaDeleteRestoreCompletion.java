/*
 * Completion callback for a finished media deletion (kind 0) or restoration (any other kind) task.
 * It logs a warning and empties the selection set it shares with the view model. It then puts the
 * view model back into its idle state by dropping the matching token, clearing both the busy and
 * the cancelling flags and zeroing the progress counters. Both branches take the same steps, on
 * the deletion or on the restoration set of properties.
 */
package app.gallery.filter;

import app.collection.LogConfig;

import app.property.ChainedPropertyRef;

import app.task.Task;

import app.util.StringFormatter;

import com.taltato.gallery.lifecycle.MediaViewModel;

import java.util.HashSet;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.protobuf.Preconditions;

public final class MediaDeleteRestoreCompletion implements Function1 {
   // 0 finishes a deletion, anything else finishes a restoration.
   public final int kind;
   public final MediaViewModel viewModel;
   /**
    * The media selection that was processed; it is emptied on completion, so the processed items
    * cannot be read from it afterwards.
    */
   public final HashSet selection;

   public MediaDeleteRestoreCompletion(MediaViewModel viewModel, HashSet selection, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
      this.selection = selection;
   }

   @Override
   public final Object invoke(Object arg) {
      Unit unit = Unit.INSTANCE;
      HashSet selection = this.selection;
      MediaViewModel viewModel = this.viewModel;
      int kind = this.kind;
      Task task = (Task) arg;
      switch (kind) {
         case 0: {
            ChainedPropertyRef sessionHolder = MediaViewModel.sessionHolder;
            Preconditions.checkNotNullParameter(task, "it");
            String tag = LogConfig.TAG;
            // Priority 5 is Android's WARN level.
            StringFormatter.log(viewModel, 5, "deleteMediaInternal, complete deleting media");
            selection.clear();
            // Cleared together with the flags and counters, so none of the deletion state outlives
            // the finished task.
            viewModel.deleteToken = null;
            Boolean value = Boolean.FALSE;
            viewModel.setProperty(MediaViewModel.isDeletingMediaProperty, value);
            viewModel.setProperty(MediaViewModel.isCancellingMediaDeletionProperty, value);
            Integer count = 0;
            // The done and total counters are both reset to 0 rather than left at their final
            // values.
            viewModel.setProperty(MediaViewModel.deletedMediaCountProperty, count);
            Integer total = 0;
            viewModel.setProperty(MediaViewModel.totalDeletingMediaCountProperty, total);
            return unit;
         }
         default: {
            ChainedPropertyRef sessionHolder = MediaViewModel.sessionHolder;
            Preconditions.checkNotNullParameter(task, "it");
            String tag = LogConfig.TAG;
            StringFormatter.log(viewModel, 5, "restoreMediaInternal, complete restoring media");
            selection.clear();
            viewModel.restoreToken = null;
            Boolean value = Boolean.FALSE;
            viewModel.setProperty(MediaViewModel.isRestoringMediaProperty, value);
            viewModel.setProperty(MediaViewModel.isCancellingMediaRestorationProperty, value);
            Integer count = 0;
            viewModel.setProperty(MediaViewModel.restoredMediaCountProperty, count);
            Integer total = 0;
            viewModel.setProperty(MediaViewModel.totalRestoringMediaCountProperty, total);
            return unit;
         }
      }
   }
}
