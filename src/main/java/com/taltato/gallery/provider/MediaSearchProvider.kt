package com.taltato.gallery.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.collection.CloseableCollection
import app.collection.TaskUtils.callOnHandlerDefault
import app.collection.TaskUtils
import app.core.LazyComponent
import app.core.ManagerRunnable as TaskRunner
import app.entry.callbacks.DispatchRunnable
import app.gallery.filter.KeywordSuggestion
import app.gallery.filter.TaskResultHandler
import app.media2.MediaSetState
import app.task.CancellableTask
import app.task.CancellationSource
import app.task.ScheduledRunnable
import app.task.Task
import com.taltato.gallery.exported.globalsearch.GalleryResult
import com.taltato.gallery.lifecycle.MediaSearchViewModel

/**
 * [ContentProvider] which used to process global search query.
 */
class MediaSearchProvider : ContentProvider() {

   // Point buffer.
   private val pointBuffer = PointF()
   @JvmField val focalPoint = pointBuffer

   private val callbackPolicy = LazyComponent(MediaSetState::class.java, false, null)
   @JvmField val mediaManagerProvider = callbackPolicy

   // Main scheduler.
   @JvmField var updateSearchResultRunnable: ScheduledRunnable? = null

   // Main handler.
   private lateinit var handler: Handler

   // View model of searching.
   @JvmField var viewModel: MediaSearchViewModel? = null

   override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
      return 0
   }

   override fun getType(uri: Uri): String? {
      return null
   }

   override fun insert(uri: Uri, values: ContentValues?): Uri? {
      return null
   }

   override fun onCreate(): Boolean {
      val tag = "MediaSearchProvider".logTag
      Log.println(Log.WARN, tag, "onCreate")
      handler = Handler(Looper.getMainLooper())
      updateSearchResultRunnable = ScheduledRunnable(handler) { updateSearchTask() }
      return true
   }

   @JvmField var lastKeywords: String? = null
   @JvmField val selectedKeywords = ArrayList<String>()
   @JvmField val splitKeywords = ArrayList<String>()


   private fun findLongestSuggestionKeywords(params: Bundle?) {
      // clear
      selectedKeywords.clear()
      splitKeywords.clear()
      // split
      params?.getString("search_keywords")?.let {
         //split keywords
         val keywords = it.trim().split(Regex("\\s+")).filter(String::isNotEmpty)
         splitKeywords.addAll(keywords)
         // Set only when keywords are present; an empty request leaves the previous value.
         lastKeywords = it
      }
      // check
      if (splitKeywords.isEmpty()) {
         Log.println(Log.WARN, "MediaSearchProvider".logTag, "findLongestSuggestionKeywords, keywords is empty")
         return
      }
      //last index of keywords to combine
      var maxSuffix = splitKeywords.lastIndex
      //first index of keywords to combine
      var prefix = 0
      // query for searching respectively
      while (maxSuffix >= prefix) {
         //combine keywords
         val combinedKeywords = splitKeywords.slice(prefix..maxSuffix).joinToString(" ")
         //query keyword suggestions
         val task = callOnHandlerDefault(List::class.java, handler, TaskResultHandler(29, this, combinedKeywords))
         // Waits at most 5000 ms for each attempt; a timed-out or failed query is treated like no
         // match.
         task.waitFor(5000)
         //check task state and result
         if (task.isSucceeded) {
            @Suppress("UNCHECKED_CAST") val suggestions =
                  task.result as List<KeywordSuggestion>
            //find suggestions with keywords
            val suggestion = suggestions.firstOrNull {
               // Matches ignoring case, and keeps the suggestion's own spelling instead of the
               // typed text.
               it.keyword.length == combinedKeywords.length && it.keyword.equals(
                     combinedKeywords, true)
            }
            // Greedy longest match: for words a b c it tries "a b c", then "a b", then "a"; a hit
            // restarts from the next unused word.
            if (suggestion != null) {
               selectedKeywords.add(suggestion.keyword)
               //reset suffix and next prefix
               prefix = maxSuffix + 1
               maxSuffix = splitKeywords.lastIndex
               continue
            }
         }
         //use single keyword directly if no suggestion matches
         if (prefix == maxSuffix) {
            selectedKeywords.add(combinedKeywords)
            //reset suffix and next prefix
            prefix = maxSuffix + 1
            maxSuffix = splitKeywords.lastIndex
            continue
         }
         //shorten combined keywords
         maxSuffix--
      }
   }

   @JvmField var maxSuggestions = 8

   @JvmField var pendingTask: CloseableCollection? = null
   @JvmField var searchTask: CloseableCollection? = null
   //Search task.
   @JvmField var currentSearch: CancellableTask? = null

   /**
    * Synchronized so only one global search runs at a time; the call blocks until its task
    * finishes.
    */
   @Synchronized
   override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
      //log
      Log.println(Log.DEBUG, "MediaSearchProvider".logTag, "call, method: $method")
      //result holds
      val holds = Bundle()
      //check method
      if (method == "global_search") {
         //cancel last search job
         searchJob?.cancel()
         //new search job
         val job = CancellationSource()
         // Replacing the job cancels the previous search, so only the newest request can finish
         // with a result.
         searchJob = job
         //cancel search task
         currentSearch?.trySetResult(true, null, null)
         //new task
         val task = CancellableTask(GalleryResult::class.java, job)
         // The older task is completed first so a caller still waiting on it is released.
         currentSearch = task
         //find longest suggestion keywords
         findLongestSuggestionKeywords(extras)
         //pick suggestions
         if (!handler.post { pickSuggestions(task, extras) }) {
            //log
            Log.println(Log.WARN, "MediaSearchProvider".logTag, "call, cannot post runnable")
            //fail
            task.trySetResult(false, null,
                  RuntimeException("Fail to query keywords"))
         }
         //wait for task complete
         Task.waitForever(task)
         //check state
         if (task.isSucceeded) {
            //with result
            holds.putParcelable("search_result", task.result as GalleryResult)
            //log
            Log.println(Log.DEBUG, "MediaSearchProvider".logTag, "call, complete")
         } else {
            //fail result
            holds.putParcelable("search_result",
                  GalleryResult(extras?.getString("search_keywords", "")
                        ?: "", System.currentTimeMillis(), -1, emptyList(), Intent(), Intent(),
                        Bundle.EMPTY))
            //log
            Log.println(Log.WARN, "MediaSearchProvider".logTag, "call, task is cancel or fail")
         }
      }
      //return
      return holds
   }

   override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                      selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
      //log
      Log.println(Log.WARN, "MediaSearchProvider".logTag, "query, does not support query")
      //return
      return null
   }

   override fun update(uri: Uri, values: ContentValues?, selection: String?,
                       selectionArgs: Array<String>?): Int {
      return 0
   }

   // Cancellation source of the search task.
   private var searchJob: CancellationSource? = null

   // Publishes the search result once the view model has enough media or stopped searching.
   private fun updateSearchTask() {
      DispatchRunnable(25, this).run()
   }

   // Starts searching the selected keywords in the view model, on the main handler.
   private fun pickSuggestions(task: CancellableTask, extras: Bundle?) {
      TaskRunner(this, task, extras, 9).run()
   }

}

private val String.logTag: String
   get() = TaskUtils.logTag(this)
