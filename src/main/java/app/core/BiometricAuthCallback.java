/*
 * Bridges a biometric prompt's outcome to a pending TaskContext owned by
 * SystemSettingsManagerImpl. An error fails the continuation with a RuntimeException, and a
 * success resolves it with true. Both outcomes then clear settings.pendingAudioJob, while a
 * rejected attempt is only logged.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

import androidx.biometric.BiometricPrompt.AuthenticationResult;
import app.protobuf.Preconditions;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import androidx.biometric.BiometricPrompt.AuthenticationCallback;
import app.task.TaskContext;

import com.taltato.gallery.SystemSettingsManagerImpl;

public final class BiometricAuthCallback extends AuthenticationCallback {
   public final SystemSettingsManagerImpl settings;
   public final TaskContext continuation;

   public BiometricAuthCallback(SystemSettingsManagerImpl settings, TaskContext continuation) {
      this.settings = settings;
      this.continuation = continuation;
   }

   @Override
   public final void onAuthenticationError(int errorCode, CharSequence errString) {
      Preconditions.checkParameterIsNotNull(errString, "errString");
      // Records the error time from elapsedRealtime, a clock that keeps counting through sleep, in
      // settings.lastAudioFocusTime before the continuation is failed.
      long now = SystemClock.elapsedRealtime();
      SystemSettingsManagerImpl settings = this.settings;
      settings.lastAudioFocusTime = now;
      String logTag = LogConfig.TAG;
      Log.println(5, TaskUtils.galleryTag(settings.getComponentName()), "authenticateAsync, errorCode: " + errorCode + ", errString: " + errString);
      Throwable error = new RuntimeException("Authentication error.");
      this.continuation.fail(error);
      settings.pendingAudioJob = null;
   }

   @Override
   public final void onAuthenticationFailed() {
      String logTag = LogConfig.TAG;
      Log.println(5, TaskUtils.galleryTag(this.settings.getComponentName()), "authenticateAsync, failed");
   }

   @Override
   public final void onAuthenticationSucceeded(AuthenticationResult result) {
      Preconditions.checkParameterIsNotNull(result, "result");
      String logTag = LogConfig.TAG;
      SystemSettingsManagerImpl settings = this.settings;
      Log.println(3, TaskUtils.galleryTag(settings.getComponentName()), "authenticateAsync, success.");
      this.continuation.resolve(Boolean.TRUE);
      settings.pendingAudioJob = null;
   }
}
