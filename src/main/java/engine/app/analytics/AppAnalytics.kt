package engine.app.analytics

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * @param eventN : Event name.
 * @param paramV : Event parameter value. Optional.
 * @param paramN : Event parameter name. Optional.
 * @param context: Check if context is not null else the event wont be logged
 */
fun Fragment.logGAEvents(eventN: String?) {
    // A fragment with no context logs nothing.
    context?.logGAEvents(eventN)
}

fun Context.logGAEvents(eventN: String?) = this.logGAEvents(eventN, null, null)

fun Context.logGAEvents(eventN: String?, paramN: String?) =
    this.logGAEvents(eventN, paramN, null)

fun Context.logGAEvents(eventN: String?, paramN: String?, paramV: String?) {
    // A null event name logs nothing.
    eventN?.let { name ->
        val event =
            EngineAnalyticsConstant.fireBasePrefix + " _ " + name
        val bundle = Bundle()
        // A missing name falls back to the event name and a missing value to the name, so
        // logGAEvents("open") sends open=open.
        val paramName = paramN ?: name
        val paramValue = paramV ?: paramName
        bundle.putString(paramName, paramValue)
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle)
    }
}
