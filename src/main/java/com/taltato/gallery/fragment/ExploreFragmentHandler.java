/*
 * A Function2 list-change listener for ExploreFragment. Mode 0 mirrors a ChangeAwareList into the
 * fragment's mediaSetContainer: inserts add thumbnail holders, reusing them from the recycledViews
 * stack when it has any, and removals detach holders and push them back onto that stack. Updates
 * rebind holders in place, and change ordinal 7 delegates to refreshMediaSetViews. The
 * mediaSetViews list and the container's children are kept index-aligned with the source list.
 * After handling a change the load gates are posted, and any other mode skips the change and only
 * posts gates.
 */
package com.taltato.gallery.fragment;

import android.view.ViewGroup;

import app.collection.ChangeAwareList;
import app.collection.ListChange;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.ExploreThumbnailHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import ranges.EmptyRange;
import kotlin.ranges.IntProgression;
import app.protobuf.Preconditions;
import app.task.ScheduledRunnable;

import java.util.List;

public final class ExploreFragmentHandler implements Function2 {

  public final int mode;

  public final ExploreFragment owner;

  @Override
  public final Object invoke(Object sender, Object event) {
    ExploreFragment fragment = this.owner;
    List list = (ChangeAwareList) sender;
    ListChange change = (ListChange) event;
    switch(this.mode) {
      case 0:  {
        ViewGroup container = fragment.mediaSetContainer;
        // Without a container nothing happens, including the gate posts, so changes that arrive
        // before the container exists are not mirrored.
        if (container != null) {
          switch(change.type.ordinal()) {
            case 0:  {
              int newIndex = change.newIndex;
              IntProgression range;
              // A negative index gives an EmptyRange instead of a range of count positions.
              if (newIndex >= 0) {
                range = Preconditions.until(newIndex, change.count + newIndex);
              } else {
                range = new EmptyRange(-1, -1, 1);
              }

              int index = range.getFirst();
              int last = range.getLast();
              if (index <= last) {
                while(true) {
                  ExploreThumbnailHolder holder;
                  if (!fragment.recycledViews.isEmpty()) {
                    holder = (ExploreThumbnailHolder)fragment.recycledViews.pop();
                  } else {
                    // New holders get a kind-0 callback, so clicks on them reach onMediaSetClick
                    // with their MediaSet.
                    holder = new ExploreThumbnailHolder(fragment, container);
                    holder.clickListener = new ExploreFragmentCallback(fragment, 0);
                  }

                  holder.setElement(list.get(index));
                  // The holder list and the container are both inserted at the same index, which
                  // keeps them aligned with the source list.
                  fragment.mediaSetViews.add(index, holder);
                  container.addView(holder.itemView, index);
                  if (index == last) {
                    break;
                  }

                  ++index;
                }
              }
              break;
            }
            case 2:  {
              int oldIndex = change.oldIndex;
              IntProgression range;
              if (oldIndex >= 0) {
                range = Preconditions.until(oldIndex, change.count + oldIndex);
              } else {
                range = new EmptyRange(-1, -1, 1);
              }

              int first = range.getFirst();
              int index = first;
              int last = range.getLast();
              if (index <= last) {
                while(true) {
                  // Later views shift down after each removal, so the start of the range is removed every time.
                  BindingHolder holder = (ExploreThumbnailHolder)fragment.mediaSetViews.get(first);
                  fragment.mediaSetViews.remove(first);
                  container.removeViewAt(first);
                  // The holder is unbound before it is stacked, so a recycled holder carries no
                  // element until an insert rebinds it.
                  holder.setElement(null);
                  fragment.recycledViews.push(holder);
                  if (index == last) {
                    break;
                  }

                  ++index;
                }
              }
              break;
            }
            case 6:  {
              int newIndex = change.newIndex;
              IntProgression range;
              if (newIndex >= 0) {
                range = Preconditions.until(newIndex, change.count + newIndex);
              } else {
                range = new EmptyRange(-1, -1, 1);
              }

              int index = range.getFirst();
              int last = range.getLast();
              if (index <= last) {
                while(true) {
                  ((ExploreThumbnailHolder)fragment.mediaSetViews.get(index)).setElement(list.get(index));
                  if (index == last) {
                    break;
                  }

                  ++index;
                }
              }
              break;
            }
            case 7:
              fragment.refreshMediaSetViews();
              break;
            default:
              break;
          }

          // The media load gate uses postNow when it has a positive scheduledDelay and tryPostNow
          // otherwise; the default mode makes the same choice.
          ScheduledRunnable.tryPostNow(fragment.mediaSetLoadGate);
          if (fragment.mediaLoadGate.scheduledDelay > 0L) {
            ScheduledRunnable.postNow(fragment.mediaLoadGate);
          } else {
            ScheduledRunnable.tryPostNow(fragment.mediaLoadGate);
          }
        }

        return Unit.INSTANCE;
      }
      default: {
        // Modes other than 0 ignore the change contents and only post refreshGate and the media
        // load gate.
        ScheduledRunnable.tryPostNow(fragment.refreshGate);
        if (fragment.mediaLoadGate.scheduledDelay > 0L) {
          ScheduledRunnable.postNow(fragment.mediaLoadGate);
        } else {
          ScheduledRunnable.tryPostNow(fragment.mediaLoadGate);
        }

        return Unit.INSTANCE;
      }
    }
  }

  public ExploreFragmentHandler(ExploreFragment owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }
}
