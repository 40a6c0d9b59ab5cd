/*
 * Supplies map overlay tiles: it fills a URL template with x, y and zoom, loads the image
 * synchronously, redraws it through a paint with the chosen alpha and returns it as PNG bytes.
 * setOpacity and setAltUrlDisabled change the shared paint and template choice, and later getTile
 * calls pick up the change.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class TileImageProvider implements TileProvider
{
    private final Paint paint;

    private final String urlTemplate;
    private final String highZoomUrlTemplate;
    private boolean altUrlDisabled;

    private final ImageLoader imageLoader;

    public TileImageProvider(String urlTemplate, String highZoomUrlTemplate)
    {
        this.paint = new Paint();
        this.altUrlDisabled = false;

        this.urlTemplate = urlTemplate;
        this.highZoomUrlTemplate = highZoomUrlTemplate;

        setOpacity(50);

        imageLoader = ImageLoader.getInstance();
    }

    private Bitmap drawWithOpacity(Bitmap bitmap)
    {
        // The fixed 256 by 256 ARGB canvas matches the tile size and keeps transparency, so the
        // paint's alpha shows through.
        Bitmap newBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return newBitmap;
    }

    private URL buildUrl(int x, int y, int zoom)
    {
        // Zoom 17 and above uses the second template unless it is turned off; zoom 16 and below
        // always uses the first.
        String template = (zoom <= 16) || altUrlDisabled ? urlTemplate : highZoomUrlTemplate;

        String url = template
                .replace("{x}", Integer.toString(x))
                .replace("{y}", Integer.toString(y))
                .replace("{zoom}", Integer.toString(zoom));

        try
        {
            return new URL(url);
        }
        catch (MalformedURLException e)
        {
            // A template that cannot form a URL is treated as a programming error rather than as a
            // missing tile.
            throw new AssertionError(e);
        }
    }

    public void setOpacity(int opacity)
    {
        // Maps a 0 to 100 percentage onto the 0 to 255 alpha range: 50 gives round(127.5) = 128.
        this.paint.setAlpha((int)(Math.round(opacity * 2.55)));
    }

    public void setAltUrlDisabled(boolean disabled)
    {
        this.altUrlDisabled = disabled;
    }

    @Override
    public Tile getTile(int x, int y, int zoom)
    {
        final URL url = buildUrl(x, y, zoom);
        final Bitmap bitmap = imageLoader.loadImageSync(url.toString(), new ImageSize(256, 256));

        final Tile tile;

        if (bitmap != null)
        {
            Bitmap processedBitmap = drawWithOpacity(bitmap);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG keeps the alpha channel, and its quality argument is ignored because the format
            // is lossless.
            processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bitmapData = stream.toByteArray();

            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            tile = new Tile(256, 256, bitmapData);
        }
        else
        {
            // A failed load yields no tile data.
            tile = null;
        }

        return tile;
    }
}
