/*
 * Keeps one shared state string and passes each change to a single registered listener. Callers
 * get the instance from getInstance, register with setListener, then call changeState.
 */
package com.drasator.volume.utils

class GetMusicName private constructor() {
    private var mListener: OnCustomStateListener? = null
    var state: String = ""
        private set


    fun setListener(listener: OnCustomStateListener?) {
        mListener = listener
    }

    /**
     * Without a listener the name is dropped and state stays as it was, so notifyStateChange only
     * runs with a listener set.
     */
    fun changeState(name: String) {
        if (mListener != null) {
            state = name
            notifyStateChange()
        }
    }

    private fun notifyStateChange() {
        mListener!!.stateChanged()
    }

    interface OnCustomStateListener {
        fun stateChanged()
    }

    companion object {
        private var mInstance: GetMusicName? = null

        fun getInstance(): GetMusicName {
                if (mInstance == null) {
                    mInstance = GetMusicName()
                }
                return mInstance!!
            }
    }

}
