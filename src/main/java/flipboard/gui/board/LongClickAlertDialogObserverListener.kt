package flipboard.gui.board

import flipboard.model.FlapObjectResult
import flipboard.toolbox.rx.ObserverAdapter

/**
 * Reloads the boards once the removal returns a result, so the removed board disappears.
 */
class LongClickAlertDialogObserver(val activity: BoardActivity) : ObserverAdapter<FlapObjectResult>() {
    override fun onNext(flapObjectResult: FlapObjectResult) = activity.refreshBoards()
}
