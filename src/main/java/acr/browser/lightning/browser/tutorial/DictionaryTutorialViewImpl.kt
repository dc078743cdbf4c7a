/*
 * Runs a two-step guided tour over the dictionary bottom sheet using FancyShowCaseView overlays.
 * start() highlights a word in the list. Dismissing that overlay opens a second one over the
 * learn-words button. Dismissing the second reports completion to the callback and then, after 300
 * ms, shakes the add-word action. Each step logs a YandexMetrica event, and both onSkipped
 * handlers are empty, so a skipped step ends the chain without calling the callback.
 */
package acr.browser.lightning.browser.tutorial

import acr.browser.lightning.R
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.yandex.metrica.YandexMetrica
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.DismissListener

class DictionaryTutorialViewImpl(
    private val activity: Activity,
    private val view: View,
    private val callback: DictionaryTutorialView.Callback
) : DictionaryTutorialView {

    /**
     * Holds every Handler created by postDelayed.
     */
    private val mHandlers = mutableListOf<Handler>()

    override val context: Context
        get() = activity.applicationContext

    override fun start() {
        showWordTutorial()
    }

    private fun showWordTutorial() {
        YandexMetrica.reportEvent("tutor_glossary")

        val listWords = view.findViewById<RecyclerView>(R.id.rv_dictionary_bottom_sheet)
        // Prefers the item at adapter position 1, the second row; if that holder is not bound or
        // the list is shorter, it falls back to highlighting the whole RecyclerView.
        val focusedView = listWords.findViewHolderForAdapterPosition(1)?.itemView ?: listWords

        val textTutor =
            Html.fromHtml(activity.getString(R.string.tutorial_dictionary_1))

        FancyShowCaseView.Builder(activity)
            .focusOn(focusedView)
            .dismissListener(object : DismissListener {
                // Dismissing the first overlay, which a touch can do because closeOnTouch is true,
                // chains straight into the second step.
                override fun onDismiss(id: String?) {
                    showLearnTutorial()
                }

                override fun onSkipped(id: String?) {

                }
            })
            .closeOnTouch(true)
            .title(textTutor)
            .titleSize(18, 2)
            .focusShape(FocusShape.ROUNDED_RECTANGLE)
            .fitSystemWindows(true)
            .roundRectRadius(16)
            .disableFocusAnimation()
            .build()
            .show()
    }


    private fun showLearnTutorial() {

        YandexMetrica.reportEvent("tutor_test")

        val buttonLearnWords =
            view.findViewById<View>(R.id.view_action_learn_words_background)

        val textTutor =
            Html.fromHtml(activity.getString(R.string.tutorial_dictionary_learn_1,
                activity.resources.getString(R.string.learn_words_mode_1)))

        FancyShowCaseView.Builder(activity)
            .focusOn(buttonLearnWords)
            .dismissListener(object : DismissListener {
                override fun onDismiss(id: String?) {

                    YandexMetrica.reportEvent("tutor_test_skip")
                    // Completion is reported before the shake is scheduled, so the callback runs
                    // first and the animation only starts 300 ms later.
                    callback.onCompleteTutorial()

                    postDelayed({
                        val actionAddWord = view.findViewById<View>(R.id.cv_dictionary_action_add_word)
                        val shakeAnimation = AnimationUtils.loadAnimation(activity.applicationContext,
                            R.anim.shake)
                        actionAddWord.startAnimation(shakeAnimation)
                    }, 300)

                }

                override fun onSkipped(id: String?) {

                }
            })
            .closeOnTouch(true)
            .title(textTutor)
            .titleSize(18, 2)
            .focusShape(FocusShape.ROUNDED_RECTANGLE)
            .fitSystemWindows(true)
            .roundRectRadius(10)
            .disableFocusAnimation()
            .build()
            .show()



    }

    /**
     * Posts function after delay milliseconds on a new Handler bound to the calling thread's
     * Looper, and keeps that Handler in mHandlers.
     */
    private fun postDelayed(
        function: () -> Unit,
        delay: Long
    ) {
        Handler().apply {
            postDelayed({ function() }, delay)
            mHandlers.add(this)
        }
    }

}
