/*
 * Runs one of three face-manager jobs, chosen by mode: 0 refreshes media faces, 1 notifies media
 * whose faces changed, and any other value loads all stored faces from disk. Mode 1 walks the
 * manager's dirty face IDs and looks up the media entries mapped to each. It drops the entries
 * whose notification fails, then clears the dirty set. The load path reads face files slot by slot
 * and posts their keys to the manager's handler in batches. It raises the next face and group IDs
 * past every loaded face, then fills the group ID and score arrays and posts a follow-up action.
 */
package app.media2

import android.os.Trace
import android.util.Log
import app.collection.PlainList
import app.collection.TaskUtils
import app.dispatch.GalleryActionRunnable
import app.dispatch.MultiActionRunnable
import app.protobuf.FileUtils
import app.protobuf.ObjectPools
import com.taltato.gallery.media.BeldatecFaceManager
import java.io.File

final class FaceManagerTask(val faceManager: BeldatecFaceManager, val mode: Int) : Runnable {

  override fun run() {
    when (mode) {
      0 -> {
        BeldatecFaceManager.updateMediaFaces(faceManager)
      }
      1 -> {
        val mediaFaceMap = faceManager.mediaFaceMap
        val dirtyFaceIds = faceManager.dirtyFaceIds
        // Nothing is sent until faces have been loaded, and the dirty IDs are kept meanwhile,
        // since clear() is reached only inside this branch.
        if (dirtyFaceIds.size != 0 && faceManager.facesLoaded) {
          val mediaManager = faceManager.mediaManagerHolder.value as MediaEvents
          faceManager.logTag
          Trace.beginSection("FM notify faces changed [" + dirtyFaceIds.size + ']')
          try {
            dirtyFaceIds.forEach { faceId ->
              when (val entry = mediaFaceMap[faceId]) {
                null -> {}
                is MediaKey -> if (!BeldatecFaceManager.notifyMediaChanged(mediaManager, faceManager, entry)) {
                  mediaFaceMap.remove(faceId)
                }
                is PlainList<*> -> {
                  // Walks backwards so that removeAt does not shift the indices still to be
                  // visited; e.g. removing index 2 of 4 leaves 0 and 1 where they were.
                  for (i in entry.size - 1 downTo 0) {
                    if (!BeldatecFaceManager.notifyMediaChanged(mediaManager, faceManager, entry[i] as MediaKey)) {
                      entry.removeAt(i)
                    }
                  }
                  if (entry.isEmpty()) {
                    mediaFaceMap.remove(faceId)
                  }
                }
                else -> throw NoWhenBranchMatchedException()
              }
            }
          } finally {
            Trace.endSection()
          }

          // Cleared after the loop, so no ID is removed from the set while forEach is iterating
          // it.
          dirtyFaceIds.clear()
        }
      }
      else -> {
        Trace.beginSection("FM load faces")
        try {
          // Without a working directory no faces are read and nothing is posted; the outer finally
          // still ends the trace section.
          if (!faceManager.initializeWorkingDirectory()) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(faceManager.logTag), "loadFaces, failed to initialize directory")
            return
          }
          var faces = ObjectPools.obtainList()
          faces.ensureCapacity(FACE_LOAD_BATCH_SIZE)
          Log.println(Log.WARN, TaskUtils.galleryTag(faceManager.logTag), "loadFaces, start")
          var faceCount = 0

          // Slot directories are named 0 through 508; a missing one is skipped without opening a
          // trace section.
          for (slot in 0..508) {
            try {
              val dir = File(faceManager.facesDir!!, slot.toString())
              if (!dir.exists()) {
                continue
              }
              Trace.beginSection("FM load faces [" + slot + ']')
              try {
                // A null listing throws here and is caught below, so one unreadable slot is logged
                // and the remaining slots still load.
                val faceFiles = dir.listFiles()!!
                for (faceFile in faceFiles) {
                  val face = faceManager.loadFaceOrNull(faceFile!!)
                  // A file that fails to load is deleted, so it is not read again on the next
                  // load.
                  if (face == null) {
                    FileUtils.delete(faceFile)
                    continue
                  }

                  faceManager.tempFaces.add(face)
                  faces.add(face.createKey())
                  faceCount++
                  faceManager.nextFaceId = maxOf(faceManager.nextFaceId, face.id + 1)
                  faceManager.nextFaceGroupId = maxOf(faceManager.nextFaceGroupId, face.groupId + 1)
                  // With a batch size of 1024, loading 2500 faces posts two full batches here and
                  // the remaining 452 keys after the loop.
                  if (faces.size >= FACE_LOAD_BATCH_SIZE) {
                    // Hand over a full batch and continue with a fresh list
                    val batch = faces
                    faces = ObjectPools.obtainList()
                    faces.ensureCapacity(FACE_LOAD_BATCH_SIZE)
                    faceManager.handler.post(GalleryActionRunnable(21, faceManager, batch))
                  }
                }
              } finally {
                Trace.endSection()
              }
            } catch (e: Throwable) {
              Log.e(
                TaskUtils.galleryTag(faceManager.logTag),
                "loadFaces, error occurred while loading faces from slot $slot",
                e
              )
            }
          }

          // An empty remainder goes back to the pool instead of being posted.
          if (faces.isEmpty()) {
            ObjectPools.recycleList(faces)
          } else {
            val batch = faces
            faces = ObjectPools.obtainList()
            faces.ensureCapacity(FACE_LOAD_BATCH_SIZE)
            val message = GalleryActionRunnable(21, faceManager, batch)
            faceManager.handler.post(message)
          }

          val tempFaces = faceManager.tempFaces
          // Arrays are reallocated only when their length differs, so a reload with the same count
          // reuses them; the loop below overwrites every slot.
          if (faceManager.groupIds.size != tempFaces.size) {
            faceManager.groupIds = IntArray(tempFaces.size)
          }
          if (faceManager.scratchFloats.size != tempFaces.size) {
            faceManager.scratchFloats = FloatArray(tempFaces.size)
          }
          var index = 0
          for (face in tempFaces as List<FaceHolder>) {
            var groupId = face.groupId
            // Group 1 is reported as group 0
            if (groupId == 1) {
              groupId = 0
            }
            faceManager.groupIds[index] = groupId
            faceManager.scratchFloats[index] = face.score
            index++
          }
          // Posted to the same handler after all the batches, so it runs after them; the first
          // argument is one below the next group ID.
          faceManager.handler.post(MultiActionRunnable(faceManager.nextFaceGroupId - 1, 2, faceManager))

          Log.println(
            Log.WARN,
            TaskUtils.galleryTag(faceManager.logTag),
            "loadFaces, complete, $faceCount face(s) loaded, next face ID: ${faceManager.nextFaceId}, next face group ID: ${faceManager.nextFaceGroupId}"
          )
        } finally {
          Trace.endSection()
        }
      }
    }
  }

  companion object {
    private const val FACE_LOAD_BATCH_SIZE = 1024
  }
}
