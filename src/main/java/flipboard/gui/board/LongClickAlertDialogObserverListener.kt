package flipboard.gui.board

import flipboard.model.FlapObjectResult
import flipboard.toolbox.rx.ObserverAdapter

/**
 * Reloads the boards once a removal or a topics update returns a result, so the covers show the change.
 */
class LongClickAlertDialogObserver(val activity: BoardActivity) : ObserverAdapter<FlapObjectResult>() {
    override fun onNext(flapObjectResult: FlapObjectResult) = activity.refreshBoards()
}
