package com.drasator.volume.utils

class ChangeUI private constructor() {
    private var mListener: OnCustomStateListener? = null
    var state: Boolean = false
        private set


    fun setListener(listener: OnCustomStateListener?) {
        mListener = listener
    }

    /**
     * Without a listener the playing state is dropped and state keeps its old value, so set the
     * listener first.
     */
    fun changeState(playing: Boolean) {
        if (mListener != null) {
            state = playing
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
        private var mInstance: ChangeUI? = null

        /**
         * Created on first access, then shared by every caller.
         */
        fun getInstance(): ChangeUI {
            if (mInstance == null) {
                mInstance = ChangeUI()
            }
            return mInstance!!
        }
    }

}
