package flipboard.util;

/** Tag (under R.id.glide_tag) of an ImageView whose image is still loading or is an animated GIF. */
public class GifLoadRequest {
}
