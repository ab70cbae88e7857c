/*
 * Constants shared by the board screens: an animation wait, pager page indices and an intent extra
 * key.
 */
package flipboard.gui.board

/**
 * Wait in ms before the flip view grows out of a tapped cover (or shrinks back onto it), so the
 * freshly bound pages are laid out first. With FlipView's 300 ms animation the collapse ends well
 * before BoardActivity's 900 ms teardown.
 */
const val BOARD_FLIP_ANIMATION_DELAY = 200L

/** Pager pages: the profile comes first, the user's first board next. */
const val PROFILE_BOARD_TAB = 0
const val DEFAULT_BOARD_TAB = 1

/** Intent extra naming the screen the user came from. */
const val INTENT_NAV_FROM = "extra_nav_from"
