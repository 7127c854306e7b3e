/*
 * Shows one news item loaded by the database id in the newsDbId extra, marks it as read and saves
 * it, then fills the title, description and image. An ad web view is set up only when the screen
 * starts in portrait, and onConfigurationChanged hides or shows it on rotation. A failed load
 * shows an error toast and closes the screen.
 */
package pl.solsano.cepe.appactivities;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

import pl.solsano.cepe.R;
import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.utils.Utils;

public class NewsDetailsActivity extends AppCompatActivity {
    private News news;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private ImageView imageViewImage;
    private long newsDbId = -1;
    private WebView adWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getLong returns 0 when the extra is missing, so only an explicit -1 skips the
                // lookup.
                newsDbId = extras.getLong("newsDbId");
                if (newsDbId != -1) {
                    news = News.findById(News.class, newsDbId);
                }
                if (news == null) {
                    Toast.makeText(this, "Nie udało się wczytać szczegółów ogłoszenia", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Nie udało się wczytać szczegółów ogłoszenia", Toast.LENGTH_LONG).show();
            finish();
        }

        // finish() does not stop onCreate, so this second check also covers missing extras and the
        // failures above. The return keeps the code below from using a null news.
        if (news == null) {
            finish();
            return;
        }

        //---------- oznaczanie ogloszenia ze zostalo przeczytane ---------------
        news.setWyswietlone(true);
        // Persists the read flag as soon as the item is opened, before any view is filled.
        news.save();

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewDescription = (TextView) findViewById(R.id.textViewDesc);
        imageViewImage = (ImageView) findViewById(R.id.imageViewImage);

        textViewTitle.setText(news.getTittle());
        textViewDescription.setText(news.getDescription());
        // In landscape adWebView stays null, which onConfigurationChanged checks before use.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adWebView = (WebView) findViewById(R.id.webView);
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            adWebView.getSettings().setLoadWithOverviewMode(true);
            adWebView.getSettings().setUseWideViewPort(true);
            String html = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head><center><script src=\"https://adserver.example/cdn/ads-android.js\"></script><center>";
            adWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        setImageResource(imageViewImage, news.getImage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Metoda pozwala na ustawianie zrodla grafiki na imageview na podstawie nazwy pliku oraz ewentualnego wczytania tego pliku z neta.
     */
    public void setImageResource(ImageView itemImage, final String imgUrl) {
        // A cached file is decoded at full size with BitmapFactory. A network load uses apiurl
        // plus imgUrl with no placeholder, resize or crop. With no cached file and an empty or
        // null imgUrl, the image view keeps its layout default.
        File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/image/");
        String name = Utils.getNameFromFile(imgUrl);
        File image = new File(file.getPath() + "/" + name);
        // An empty name would make the path point at the image directory itself, which can exist,
        // so the name is checked too.
        if (image.exists() && !name.equals("")) {
            itemImage.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
        } else {
            String newImg = getString(R.string.apiurl) + imgUrl;
            if (imgUrl != null && !imgUrl.isEmpty()) {
                Picasso picasso = Picasso.with(this);
                picasso.load(newImg).into(itemImage);
            }

        }

    }

    /**
     * Hides the ad in landscape and shows it in portrait. It does nothing when adWebView was never
     * set up because the screen started in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("Dev cepe", "poziomo");
            if (adWebView != null) {
                adWebView.setVisibility(View.GONE);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("Dev cepe", "pionowo");
            if (adWebView != null) {
                adWebView.setVisibility(View.VISIBLE);
            }
        }
    }
}
