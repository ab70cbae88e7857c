/*
 * Builds its title field and button in code, centred vertically with 24 dp padding on all sides. A
 * tap sends the trimmed title to FlapClient and handles the answer on the main thread: success
 * clears the field, hides the keyboard and calls onRefresh; failure re-enables the button and
 * shows a toast.
 */
package flipboard.gui.board

import android.content.Context
import android.text.Editable
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import flipboard.app.R
import flipboard.gui.FLTextWatcherAdapter
import flipboard.model.BoardInfo
import flipboard.service.FlapClient
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.rx.ObserverAdapter
import rx.android.schedulers.AndroidSchedulers

/**
 * The last pager page: a title field and a create button. A created board makes the listener
 * reload the boards, so it appears as a new page.
 */
class BoardCreatorView(context: Context) : LinearLayout(context) {

    interface OnCreateBoardListener {
        fun onRefresh()
    }

    private var listener: OnCreateBoardListener? = null
    private val titleEditText = EditText(context)
    private val createButton = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = AndroidUtil.dpToPx(24f, context)
        setPadding(padding, padding, padding, padding)
        titleEditText.setHint(R.string.gui_board_title_hint)
        titleEditText.setSingleLine()
        createButton.setText(R.string.create_board)
        // Starts disabled to match the empty field.
        createButton.isEnabled = false
        titleEditText.addTextChangedListener(object : FLTextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // Whitespace-only text counts as blank, matching the trimmed title createBoard
                // sends.
                createButton.isEnabled = s.isNotBlank()
            }
        })
        createButton.setOnClickListener { createBoard() }
        addView(titleEditText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(createButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnCreateBoardListener(listener: OnCreateBoardListener) {
        this.listener = listener
    }

    /** Creates a board without topics; they are added later in the board's editor. */
    private fun createBoard() {
        // Disabled while the request runs, so one tap sends one request. An error enables it
        // again; after a success, setText("") goes through the watcher, which keeps it disabled.
        createButton.isEnabled = false
        FlapClient.createBoard(titleEditText.text.toString().trim(), emptyList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<BoardInfo>() {
                    override fun onNext(board: BoardInfo) {
                        titleEditText.setText("")
                        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
                        // Without a listener nothing reloads after a board is created.
                        listener?.onRefresh()
                    }

                    override fun onError(e: Throwable) {
                        createButton.isEnabled = true
                        Toast.makeText(context, R.string.gui_board_create_failed, Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
