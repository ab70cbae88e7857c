package flipboard.util;

/**
 * Tag (under R.id.glide_tag) of an ImageView whose image is still loading or is an animated GIF;
 * it names the image's URL.
 */
public class GifLoadRequest {
    public final String url;

    public GifLoadRequest(String url) {
        this.url = url;
    }
}
