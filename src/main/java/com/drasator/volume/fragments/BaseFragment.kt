/*
 * Inflates the layout each subclass names in getLayout without attaching it to the container,
 * keeps that root so findViewById can search it, and offers a short toast helper.
 */
package com.drasator.volume.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var mRoot: View? = null

    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(getLayout(), container, false)
        return mRoot
    }

    /**
     * Returns null before onCreateView has run or when the id is absent from the inflated layout.
     */
    fun findViewById(id: Int): View? {
        return mRoot?.findViewById(id)
    }

    fun showToast(context: Context, string: String) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
    }

}
