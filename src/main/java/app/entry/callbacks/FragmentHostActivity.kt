/*
 * Hosts a single fragment of a given class in a fixed container and keeps it alive across
 * configuration and window-size changes. requestCreateFragment finds the fragment by tag or
 * creates it, and records orientation and window size at that moment. Property changes call
 * requestRecreateFragment, which saves the fragment's state, removes it and recreates it.
 * startActivityForFragment, the startActivityForResult override and onActivityResult track which
 * activity request codes belong to which fragment request codes. Codes still pending when the
 * fragment is replaced are kept as dangling, saved in the instance state and routed straight to
 * the fragment when their result arrives.
 */
package app.entry.callbacks

import android.app.ComponentCaller
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import app.collection.CloseableCollection
import app.collection.LogConfig
import app.collection.formatLogTag
import app.collection.logPropertyChange
import com.taltato.gallery.R
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.fragment.Fragment as GalleryFragment
import fragments.FragmentTransactionCompat
import androidx.fragment.app.Fragment.SavedState as SavedStateCompat
import app.property.PropertyKey
import app.property.PropertyOwner
import androidx.collection.MutableIntIntMap as SparseIntMap
import app.core.verifyAccess

abstract class FragmentHostActivity<F : Fragment>(val fragmentClass: Class<F>) :
    BaseActivity() {

    val fragmentContainerId: Int = R.id.fragment_container

    @JvmField
    var fragment: F? = null
    val disposables = CloseableCollection()

    /**
     * Nonzero only while startActivityForFragment is inside its base call. The
     * startActivityForResult override reads it to learn which fragment request code the launch
     * belongs to.
     */
    var launchingRequestCode: Int = 0
    /**
     * Maps an activity-level request code to the fragment request code it was started for. For
     * example, a fragment code 7 started under activity code 100 is stored as 100→7. The map is
     * created lazily on the first tracked launch.
     */
    var pendingRequestCodes: SparseIntMap? = null
    /**
     * Entries copied from pendingRequestCodes when the fragment is recreated. Lookup is by
     * activity request code, and the fragment request code is used to deliver the result straight
     * to the new fragment.
     */
    var danglingResultCodes: SparseIntMap? = null

    /**
     * Values recorded when the fragment is created and compared in requestRecreateFragment. A
     * value of 0 means unrecorded and never counts as a change.
     */
    var savedOrientation: Int = 0
    var savedHeight: Int = 0
    var savedWidth: Int = 0
    /**
     * stateSaved is set after onSaveInstanceState and cleared in onStart. While it is set,
     * creation is deferred by raising pendingFragmentCreation, and onStart then completes it.
     */
    var pendingFragmentCreation = false
    var stateSaved = false

    open fun canRecreateFragment(): Boolean {
        return false
    }

    open fun releaseFragment(fragment: F) {
        disposables.close()
    }

    /**
     * Only fragments of the gallery type get the back-to-previous-page handler. The handle goes
     * into disposables so releaseFragment can close it.
     */
    open fun subscribeFragment(fragment: F, isReload: Boolean) {
        if (fragment is GalleryFragment) {
            val subscription = fragment.subscribe(
                GalleryFragment.requestBackingToPreviousPageEvent,
                MediaActionDispatcher(0, this, fragment)
            )
            disposables.track(subscription)
        }
    }

    open fun finishForFragment(fragment: F) {
        finish()
    }

    abstract fun createFragment(): F?

    fun requestCreateFragment(savedState: SavedStateCompat?): F? {
        verifyAccess()
        // An existing fragment is returned as is, so repeated calls from onPostCreate and onStart
        // never add a second fragment.
        val currentFragment = this.fragment
        if (currentFragment != null) {
            return currentFragment
        }
        if (isDestroyed) {
            Log.e(formatLogTag(logTag), "requestCreatingFragment, activity has been destroyed")
            return null
        }
        if (isFinishing) {
            Log.e(formatLogTag(logTag), "requestCreatingFragment, activity is finishing")
            return null
        }
        // After state has been saved, committing a transaction is not allowed, so creation waits
        // for onStart.
        if (stateSaved) {
            Log.w(
                formatLogTag(logTag),
                "requestCreatingFragment, create fragment later when restoring instance state"
            )
            pendingFragmentCreation = true
            return null
        }
        // Try to find fragment.
        val fragmentManager = supportFragmentManager
        // A fragment restored by the FragmentManager under the tag is adopted rather than
        // duplicated. A restored fragment of the wrong class is treated as fatal.
        var fragment: Fragment? = fragmentManager.findFragmentByTag(TAG_FRAGMENT)
        if (fragment != null) {
            val fragmentClass = this.fragmentClass
            if (fragmentClass.isInstance(fragment)) {
                this.fragment = fragmentClass.cast(fragment)
                subscribeFragment(fragmentClass.cast(fragment), false)
                return fragmentClass.cast(fragment)
            }
            throw RuntimeException("Cannot cast fragment ${fragment.javaClass.simpleName} to ${fragmentClass.simpleName}.")
        }
        // Create new fragment.
        fragment = createFragment()
        if (fragment == null) {
            Log.w(formatLogTag(logTag), "requestCreatingFragment, cannot create fragment in current state")
            return null
        }
        this.fragment = fragment
        if (savedState != null) {
            // An initial saved state can only be set on a fragment that has not been added yet,
            // which is why this is checked before the add transaction.
            if (fragment.isAdded) {
                throw IllegalStateException("Fragment already added")
            }
            fragment.setInitialSavedState(savedState)
        }
        // Subscriptions are made before the add is committed, so the handlers exist before the
        // fragment starts receiving lifecycle calls.
        subscribeFragment(fragment, true)
        val transaction = FragmentTransactionCompat(fragmentManager)
        transaction.addOperation(fragmentContainerId, fragment, TAG_FRAGMENT, 1)
        transaction.commit()
        // Record current parameters.
        savedOrientation = getProperty(configurationOrientationProperty) as Int
        savedHeight = getProperty(windowWidthProperty) as Int
        savedWidth = getProperty(windowHeightProperty) as Int
        return fragment
    }

    fun requestRecreateFragment() {
        val fragment: Fragment? = this.fragment
        if (fragment == null) {
            Log.w(formatLogTag(logTag), "requestRecreateFragment, fragment is not existed")
            return
        }
        // Check current parameters.
        val previousOrientation =
            (getProperty(configurationOrientationProperty) as Int) != this.savedOrientation && this.savedOrientation > 0
        val previousHeight =
            (getProperty(windowWidthProperty) as Int) != this.savedHeight && this.savedHeight > 0
        val previousWidth =
            (getProperty(windowHeightProperty) as Int) != this.savedWidth && this.savedWidth > 0
        Log.d(
            formatLogTag(logTag),
            "requestRecreateFragment, orientation changed: $previousOrientation, width changed: $previousHeight, height changed: $previousWidth, finishing: $isFinishing, destroyed: $isDestroyed"
        )
        // Re-create fragment.
        if (!(previousOrientation || previousHeight || previousWidth) || isFinishing || isDestroyed) {
            Log.w(formatLogTag(logTag), "requestRecreateFragment, ignore it")
            return
        }
        val savedState = fragment.run {
            // Pending transactions are run first so the fragment is fully added before its state
            // is saved. A null result aborts with the fragment left in place.
            supportFragmentManager.executePendingTransactions()
            supportFragmentManager.saveFragmentInstanceState(this)
        }
        if (savedState == null) {
            Log.w(formatLogTag(logTag), "requestRecreateFragment, can not find saved state")
            return
        }
        // The old fragment will never receive results for launches still in flight. Their mappings
        // are therefore copied to danglingResultCodes, and onActivityResult routes them to the new
        // fragment later.
        val pendingActivityResultRequestCodes = pendingRequestCodes
        if (pendingActivityResultRequestCodes != null) {
            val pendingActivityResultRequestCodeCount =
                pendingActivityResultRequestCodes.size
            if (pendingActivityResultRequestCodeCount != 0) {
                Log.w(
                    formatLogTag(logTag),
                    "requestRecreateFragment, mark $pendingActivityResultRequestCodeCount activity result result code(s) as dangling"
                )
                var danglingActivityResultRequestCodes = this.danglingResultCodes
                danglingActivityResultRequestCodes =
                    danglingActivityResultRequestCodes ?: SparseIntMap().apply {
                        this@FragmentHostActivity.danglingResultCodes = this
                    }
                pendingActivityResultRequestCodes.forEach { requestCode, fragmentRequestCode ->
                    danglingActivityResultRequestCodes.put(requestCode, fragmentRequestCode)
                }
            }
        }
        // The property is raised only around the synchronous removal, so observers can tell this
        // removal apart from a normal one.
        setInternalProperty(isChangingOrientationProperty, true)
        val removeTransaction = FragmentTransactionCompat(supportFragmentManager)
        removeTransaction.remove(fragment)
        // The removal is committed immediately, and the field is cleared, so requestCreateFragment
        // neither finds the old fragment by tag nor returns it from the field.
        removeTransaction.commitNowAllowingStateLoss()
        this.fragment = null
        setInternalProperty(isChangingOrientationProperty, false)
        if (requestCreateFragment(savedState) != null) {
            Log.d(formatLogTag(logTag), "requestRecreateFragment, done")
        } else {
            Log.w(formatLogTag(logTag), "requestRecreateFragment, can not create")
        }
    }

    final override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        caller: ComponentCaller
    ) {
        super.onActivityResult(requestCode, resultCode, data, caller)
        // Only results for codes tracked at launch are handled here. Each tracked code is removed
        // once its result arrives, whether or not it was dangling.
        val pendingArrayOfRequestCodes = pendingRequestCodes
        if (pendingArrayOfRequestCodes == null) {
            return
        }
        val pendingIndex = if (pendingArrayOfRequestCodes.containsKey(requestCode)) 0 else -1
        if (pendingIndex < 0) {
            return
        }
        pendingArrayOfRequestCodes.remove(requestCode)
        val danglingArrayOfRequestCodes = danglingResultCodes
        if (danglingArrayOfRequestCodes == null) {
            return
        }
        // A code with no dangling entry reads as 0, so results for fragments that were never
        // replaced are left to the base dispatch.
        val fragmentRequestCode = danglingArrayOfRequestCodes.getOrDefault(requestCode, 0)
        danglingArrayOfRequestCodes.remove(requestCode)
        if (fragmentRequestCode != 0) {
            Log.w(
                formatLogTag(logTag),
                "onActivityResult, dispatch to fragment directly, request code: $fragmentRequestCode"
            )
            val propertyOwner: PropertyOwner? = this.fragment as? GalleryFragment
            val createdProperty = GalleryFragment.createdProperty
            // A fragment that is not of the gallery type falls back to the property's default
            // value.
            val isFragmentCreated =
                propertyOwner?.getProperty(createdProperty) ?: createdProperty.defaultValue
            if (isFragmentCreated as Boolean) {
                this.fragment?.onActivityResult(fragmentRequestCode, resultCode, data)
            } else {
                // A fragment that is not created yet gets the result later, from a runnable posted
                // at the front of the handler queue.
                val runnable = FragmentResultRunnable(this, fragmentRequestCode, resultCode, data)
                handler.postAtFrontOfQueue(runnable)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dangling codes are restored before super.onCreate, so they are in place before anything
        // that runs inside it. The array holds flat pairs; for example, [100, 7, 200, 9] restores
        // 100→7 and 200→9, and an odd trailing element is ignored.
        if (savedInstanceState != null) {
            val danglingFragmentRequestCodes =
                savedInstanceState.getIntArray(KEY_DANGLING_ACTIVITY_RESULT_RC_FROM_FRAGMENTS)
            if (danglingFragmentRequestCodes != null) {
                val danglingFragmentRequestCodeCount = danglingFragmentRequestCodes.size shr 1
                if (danglingFragmentRequestCodeCount > 0) {
                    Log.w(
                        formatLogTag(logTag),
                        "onCreate, $danglingFragmentRequestCodeCount dangling activity result request code(s) from fragment"
                    )
                    danglingResultCodes =
                        SparseIntMap().also {
                            // Saved as (request code, fragment request code) pairs.
                            for (index in 0 until danglingFragmentRequestCodeCount) {
                                it.put(
                                    danglingFragmentRequestCodes[index shl 1],
                                    danglingFragmentRequestCodes[(index shl 1) + 1]
                                )
                            }
                        }
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The fragment is released while the field still points at it, and the field is cleared
        // before the base teardown.
        fragment?.run { releaseFragment(this) }
        fragment = null
        super.onDestroy()
    }

    final override fun onSaveInstanceState(outState: Bundle): Unit {
        super.onSaveInstanceState(outState)
        danglingResultCodes?.let {
            val danglingRequestCodeCount = it.size
            if (danglingRequestCodeCount != 0) {
                // The map is flattened into key/value pairs, twice its size, in the format
                // onCreate reads back. An empty map writes no array.
                IntArray(danglingRequestCodeCount shl 1)
                    .also { danglingRequestCodes ->
                        var index = 0
                        val danglingArrayOfRequestCodes = this.danglingResultCodes
                        danglingArrayOfRequestCodes!!.forEach { requestCode, fragmentRequestCode ->
                            var index1 = index++
                            danglingRequestCodes[index1] = requestCode
                            index1 = index++
                            danglingRequestCodes[index1] = fragmentRequestCode
                        }
                        outState.putIntArray(
                            KEY_DANGLING_ACTIVITY_RESULT_RC_FROM_FRAGMENTS,
                            danglingRequestCodes
                        )
                    }
            }
        }
        // This flag is set after saving so that any requestCreateFragment call until the next
        // onStart is deferred.
        stateSaved = true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        requestCreateFragment(null as SavedStateCompat?)
    }

    final override fun onStart() {
        super.onStart()
        stateSaved = false
        // This completes a creation that requestCreateFragment deferred while the state was saved.
        if (pendingFragmentCreation) {
            Log.w(formatLogTag(logTag), "onStart, continue creating fragment")
            pendingFragmentCreation = false
            requestCreateFragment(null as SavedStateCompat?)
        }
    }

    override fun onPropertyChanged(key: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(key, oldValue, newValue)
        if (key == configurationOrientationProperty) {
            logTag.logPropertyChange(key, oldValue, newValue)
            if (canRecreateFragment()) {
                requestRecreateFragment()
            }
        } else if (key == windowHeightProperty) {
            // On the first measurement (old value 0), the field that requestCreateFragment fills
            // from this property is seeded, so the first real size is not later mistaken for a
            // change.
            if ((oldValue as Int) == 0 && savedWidth == 0) {
                savedWidth = newValue as Int
            }
            if (canRecreateFragment()) {
                requestRecreateFragment()
            }
        } else if (key == windowWidthProperty) {
            if ((oldValue as Int) == 0 && savedHeight == 0) {
                savedHeight = newValue as Int
            }
            if (canRecreateFragment()) {
                requestRecreateFragment()
            }
        }
    }

    final override fun startActivityForResult(
        intent: Intent,
        fragmentRequestCode:Int,
        options: Bundle?
    ) {
        super.startActivityForResult(intent, fragmentRequestCode, options)
        // Launches that did not come through startActivityForFragment leave launchingRequestCode
        // at 0 and are not tracked.
        if (launchingRequestCode == 0) {
            return
        }
        val pendingArrayOfRequestCodes = pendingRequestCodes
        val pendingArrayOfRequestCodes1 =
            if (pendingArrayOfRequestCodes == null) {
                val pendingRequestCodes2 = SparseIntMap()
                pendingRequestCodes = pendingRequestCodes2
                pendingRequestCodes2
            } else {
                pendingArrayOfRequestCodes
            }

        // A reused activity request code is only logged, and the put below replaces the earlier
        // mapping.
        if (pendingArrayOfRequestCodes1.containsKey(fragmentRequestCode)) {
            Log.e(
                formatLogTag(logTag),
                "startActivityFromFragment, duplicated internal request code for $launchingRequestCode: $fragmentRequestCode"
            )
        }
        if (LogConfig.isVerboseEnabled) {
            Log.v(
                formatLogTag(logTag),
                "startActivityFromFragment, request code: $launchingRequestCode, internal request code: $fragmentRequestCode"
            )
        }
        // The key is the activity request code this method received, and the value is the
        // fragment's own code.
        pendingArrayOfRequestCodes1.put(fragmentRequestCode, launchingRequestCode)
    }

    final override fun startActivityFromFragment(fragment: Fragment, intent: Intent, requestCode: Int) {
        onStartActivityFromFragment(fragment, intent, requestCode)
    }

    /** Starts an activity for a fragment; subclasses that do more around the start override it. */
    open fun onStartActivityFromFragment(fragment: Fragment, intent: Intent, requestCode: Int) {
        startActivityForFragment(fragment, intent, requestCode)
    }

    /** Whether the hosted screen picks items for its caller; only the selection activities do. */
    open fun isSelectionEnabled(): Boolean = false

    fun startActivityForFragment(
        fragment: Fragment,
        intent: Intent,
        requestCode: Int
    ) {
        // The fragment's code is exposed only for the duration of the base call, so the
        // startActivityForResult override it reaches can record the mapping. The finally block
        // resets it even if the launch throws. A request code of 0 is never recorded.
        launchingRequestCode = requestCode
        try {
            super.startActivityFromFragment(fragment, intent, requestCode)
        } finally {
            launchingRequestCode = 0
        }
    }

    companion object {

        /**
         * This is the bundle key for the flattened dangling pairs, written in onSaveInstanceState
         * and read in onCreate.
         */
        private const val KEY_DANGLING_ACTIVITY_RESULT_RC_FROM_FRAGMENTS =
            "dangling_activity_result_rc_from_fragments"

        private const val TAG_FRAGMENT = "fragment"
    }
}
