/*
 * Fetches a conference agenda and its news from the REST API, stores them through the model
 * classes' find, save and delete methods, and downloads the images they refer to into the app's
 * files directory. checkAgendaCode sends the code and passes a successful body to
 * ParseJsonAsyncTask. That task upserts the header, lecturers, rooms, sections and lectures off
 * the UI thread, sweeps LectureData and Section rows whose flag is 0, and reports GET_JSON through
 * the shared callback field. checkNews uses the same clear-flag, save, then delete pattern for
 * News inside its response handler. Each upsert finds the stored row by its server id and copies
 * that row's local id, so save updates the row instead of inserting a new one.
 */
package pl.solsano.cepe.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.solsano.cepe.CodeActivity;
import pl.solsano.cepe.LoadingDataActivity;
import pl.solsano.cepe.MainActivity;
import pl.solsano.cepe.R;
import pl.solsano.cepe.objects.Agenda;
import pl.solsano.cepe.objects.Day;
import pl.solsano.cepe.objects.Lecture;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.objects.Section;
import pl.solsano.cepe.utils.MyApplication;
import pl.solsano.cepe.utils.Utils;

public class RestClientFacade {
    /**
     * Used for string resources, the files directory and package info, and in instanceof checks
     * that choose the HTTP client and which UI gets updates.
     */
    private Context context;

    private ObjectMapper mapper;
    /**
     * Overwritten by every checkAgendaCode and checkNews call. ParseJsonAsyncTask reads this field
     * rather than a captured parameter, so it reports to whichever callback was stored last.
     */
    private RestCallback callback;
    private List<String> imagesToDownload;
    /**
     * Holds only the most recently started parse task; a new agenda response replaces the
     * reference without cancelling the earlier task.
     */
    private ParseJsonAsyncTask parseJsonTask;
    /**
     * Owner of the synchronize-running flag that the agenda flow sets and clears.
     */
    private MyApplication app;

    public static enum Gender {
        MALE,
        FEMALE
    }

    public static enum EntryType {
        BREAST_FEEDING,
        DIAPER,
        HEIGHT,
        MEAL,
        MODIFICATED_MILK,
        NOTE,
        SLEEP,
        WEIGHT,
        AILMENT,
        VACCINATION,
        MEDICAL_APPOINTMENT
    }

    public RestClientFacade(Context context, MyApplication app) {
        this.context = context;
        mapper = new ObjectMapper();
        this.app = app;
        // Runs on every construction, so each new facade replaces the process-wide default HTTPS
        // socket factory again.
        disableCertificates();
    }

    /**
     * Sends conference_code and appversion and sets the synchronize-running flag before the
     * request; a failed request clears it. The client is chosen by context type: inside
     * SynchronizeIntent, which runs on an IntentService worker thread, syncGet is used.
     * CodeActivity and LoadingDataActivity use the async get. For any other context no request is
     * sent, the callback is never called and the flag stays set.
     */
    public void checkAgendaCode(String code, final RestCallback callback) {
        this.callback = callback;
        RequestParams params = new RequestParams();
        params.put("conference_code", code);
        // Set before the version lookup. The catches below only leave appversion out of the
        // request and never clear the flag.
        app.setApiSynchronizeRun(true);
        try {
            // Looks up the app's own package. If this throws, the request carries only
            // conference_code.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            params.put("appversion", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(context instanceof SynchronizeIntent) {
            RestClient.syncGet(getApiUrl() + getDownloadJsonUrl(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    parseSuccessResponse(statusCode, headers, responseBody, callback);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // If responseBody is null, new String throws NullPointerException; this catch
                    // lets the handler still reach the callback and clear the flag.
                    try {
                        String response = new String(responseBody);
                        Log.d("Dbg cepe", "check agenda code Failure");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(callback != null) {
                        callback.onApiTaskDone(RestCallback.ApiTask.GET_JSON, false, "Nie udało się pobrać wydarzenia. Sprawdź kod.");
                    }
                    app.setApiSynchronizeRun(false);
                }
            });
        } else if (context instanceof CodeActivity || context instanceof LoadingDataActivity){
            // Same handlers as the synchronous branch; only the client call differs.
            RestClient.get(getApiUrl() + getDownloadJsonUrl(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    parseSuccessResponse(statusCode, headers, responseBody, callback);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    try {
                        String response = new String(responseBody);
                        Log.d("Dbg cepe", "check agenda code Failure");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(callback != null) {
                        callback.onApiTaskDone(RestCallback.ApiTask.GET_JSON, false, "Nie udało się pobrać wydarzenia. Sprawdź kod.");
                    }
                    app.setApiSynchronizeRun(false);
                }
            });
        }
    }

    /**
     * Starts the parse and returns at once, so the outcome of parsing is reported later from
     * onPostExecute, not here. Only a failure to start the task, such as a null body throwing in
     * new String, goes to the catch. The catch reports GET_JSON false with a null message and
     * clears the flag.
     */
    private void parseSuccessResponse(int statusCode, Header[] headers, byte[] responseBody, RestCallback callback) {
        try {
            String response = new String(responseBody);
            imagesToDownload = new ArrayList<>();
            parseJsonTask = new ParseJsonAsyncTask();
            // doInBackground runs on a background thread, and onProgressUpdate and onPostExecute
            // are delivered on the main thread.
            parseJsonTask.execute(response);
            // Logged as soon as the task is queued, before any parsing has run.
            Log.d("Dbg cepe", "pobieranie i parsowanie jsona skończone poprawnie");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Dbg cepe", "Nie udało się pobrać danych do apliakcji. Odpowiedź jest nullem");
            if(callback != null) {
                callback.onApiTaskDone(RestCallback.ApiTask.GET_JSON, false, null);
            }
            app.setApiSynchronizeRun(false);
        }
    }

    /**
     * Unlike checkAgendaCode, this always uses the async client and never touches the synchronize
     * flag.
     */
    public void checkNews(String code, final RestCallback callback) {
        this.callback = callback;
        // Clears the flag on every stored News before the request. Only onSuccess deletes rows
        // still at 0, so after a failed request every row keeps flag 0 until the next successful
        // run.
        setOldNews();
        RequestParams params = new RequestParams();
        params.put("conference_code", code);
        RestClient.get(getApiUrl() + getDownloadNewsUrl(), params,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    JSONArray jsonArray = new JSONArray(response);
                    News.listAll(News.class);
                    for (int i = 0; i <jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        int newsId = data.getInt("id");
                        String title = data.getString("title");
                        String image = data.getString("image");
                        String description = data.getString("description");
                        String dateStart = data.getString("date_start");
                        String dateEnd = data.getString("date_end");

                        // Starts an async download and does not wait for it. An empty image field
                        // makes the link equal to the bare API url, which getImage skips.
                        getImage(false,getApiUrl() + image);

                        News news = new News(newsId, title, image, description, dateStart, dateEnd);
                        // Matches by server id. Copying the local id makes save update the
                        // existing row, and wyswietlone is carried over so its local value
                        // survives the refresh.
                        List<News> foundNews = News.find(News.class, "news_id = ?", "" + newsId);
                        if(foundNews.size() > 0) {
                            news.setId(foundNews.get(0).getId());
                            news.setWyswietlone(foundNews.get(0).isWyswietlone());
                        }

                        Log.d("Dbg cepe", "zapisałem newsa z id: " + news.save());


                        // Called for every item in the response, including items that were already
                        // stored.
                        Utils.setReminder(context, news);
                    }
                    // Runs only after the loop, against the 0 flag written by setOldNews before
                    // the request.
                    List<News> newsToDelete = News.find(News.class, "still_in_daata_base = ?", "0");
                    for (News newsDelete : newsToDelete) {
                        newsDelete.delete();
                    }
                    // Reached only if every item parsed. A missing key makes JSONObject throw;
                    // then the stale rows stay and the callback is told of the failure.
                    if(callback != null) {
                        callback.onApiTaskDone(RestCallback.ApiTask.GET_NEWS, true, "Poprawnie zaktualizowano ogłoszenia.");
                    }
                    // Updates the unread counter only when the facade was built with a
                    // MainActivity.
                    if(context instanceof MainActivity)
                        ((MainActivity) context).setMenuUnreadNewsCounter();
                    else
                        Log.d("", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null) {
                        callback.onApiTaskDone(RestCallback.ApiTask.GET_NEWS, false, "Nie udało się pobrać newsów.");
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    String response = new String(responseBody);
                    Log.d("Dbg cepe", "check news failure");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(callback != null) {
                    callback.onApiTaskDone(RestCallback.ApiTask.GET_NEWS, false, "Nie udało się pobrać newsów.");
                }
            }
        });



    }

    /**
     * Saves each row separately, so the number of writes equals the number of stored News.
     */
    private void setOldNews() {
        List<News> newsList = News.listAll(News.class);
        for(News news: newsList) {
            news.setStillInDaataBase(false);
            news.save();
        }
    }

    /**
     * Every endpoint and image link is built by plain concatenation onto this base, for example
     * the base plus a relative image path from the JSON.
     */
    public String getApiUrl() {
        return context.getString(R.string.apiurl);
    }

    public String getDownloadJsonUrl() {
        return context.getString(R.string.apiGetJson);
    }

    public String getDownloadNewsUrl() {
        return context.getString(R.string.apiGetNews);
    }

    // Installs an SSL socket factory using the platform's default trust managers.
    public void disableCertificates() {
        try
        {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            // The default factory is static, so this affects every HttpsURLConnection the process
            // opens later. Any exception leaves the previous default in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored)
        {
        }
    }


    /**
     * Stores link under filesDir/image using the last path segment as the name, and skips the
     * download when that file already exists. sync picks RestClient.syncGet instead of
     * RestClient.get. In both cases onSuccess copies the handler's temporary file into place, and
     * failures are only logged. A name containing svg is also copied to filesDir/map/map.svg, so a
     * later svg with a different name overwrites that file.
     */
    public void getImage(final boolean sync, String link) {
        try {
            // An empty path from the server becomes exactly the API url after concatenation, so
            // both checks mean there is no image.
            if (link.equals("") || link.equals(getApiUrl())) {
                return;
            }
            // Example: for a link ending in /uploads/logo.png, the last element is logo.png and
            // the file is filesDir/image/logo.png. Two links with the same file name share one
            // file, and the second is never downloaded.
            String[] tab = link.split("/");
            final String imgNameEdited = tab[tab.length - 1];
            final File imageOnDevice = new File(context.getFilesDir().getAbsolutePath() + "/image/" + imgNameEdited);
            File imageOnDeviceDir = new File(context.getFilesDir().getAbsolutePath() + "/image");
            final File imageMapOnDevice = new File(context.getFilesDir().getAbsolutePath() + "/map/" + "map.svg");
            File imageMapOnDeviceDir = new File(context.getFilesDir().getAbsolutePath() + "/map");
            // contains matches svg anywhere in the name, not only in the extension.
            if(imgNameEdited.contains("svg") && !imageMapOnDevice.exists()) {
                imageMapOnDeviceDir.mkdirs();
            }

            // Existence is the only cache check, so a changed image under the same name is not
            // fetched again.
            if (!imageOnDevice.exists()) {
                imageOnDeviceDir.mkdirs();

                RequestParams params = new RequestParams();
                if (sync) {
                    RestClient.syncGet(link, params, new FileAsyncHttpResponseHandler(context) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            Log.d("Dbg images", "Błąd podczas pobierania obrazka + " + imgNameEdited);
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            Log.d("Dbg images", "Udalo sie pobrac obrazek + " + imgNameEdited);
                            // file is the handler's temporary download. Copying it to
                            // imageOnDevice is what makes the next existence check succeed.
                            Utils.copyFiles(file, imageOnDevice);

                            if(imgNameEdited.contains("svg")) {
                                Utils.copyFiles(file, imageMapOnDevice);
                            }
                        }
                    });
                } else {
                    // Same handler as the sync branch, with the async client.
                    RestClient.get(link, params, new FileAsyncHttpResponseHandler(context) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            Log.d("Dbg images", "Błąd podczas pobierania obrazka + " + imgNameEdited);
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            Log.d("Dbg images", "Udalo sie pobrac obrazek + " + imgNameEdited);
                            Utils.copyFiles(file, imageOnDevice);

                            if(imgNameEdited.contains("svg")) {
                                Utils.copyFiles(file, imageMapOnDevice);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // A null link throws at equals and ends here; download errors arrive in onFailure
            // instead.
            e.printStackTrace();
            Log.e("Dbg cepe", "Błąd w pobieraniu images");
        }
    }

    /**
     * Reads the agenda JSON with Jackson into Agenda and saves its parts in a fixed order: header,
     * lecturers, rooms, sections, then lectures day by day. Returns 1 when every part was saved,
     * or 0 at the first exception. Rows saved before that exception stay saved.
     */
    private class ParseJsonAsyncTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            String jsonString = params[0];
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                // A malformed body makes readValue throw, which gives result 0 before anything is
                // saved.
                Agenda agenda = mapper.readValue(jsonString, Agenda.class);


                pl.solsano.cepe.objects.Header newHeader = agenda.getHeader();
                // Header rows are matched by code, not by a numeric id.
                List<pl.solsano.cepe.objects.Header> foundHeader = pl.solsano.cepe.objects.Header.find(pl.solsano.cepe.objects.Header.class, "code = ?", "" + newHeader.getCode());
                if (foundHeader.size() > 0) {
                    newHeader.setId(foundHeader.get(0).getId());
                }

                // Marks the row as present in this response; SynchronizeIntent sets the flag to
                // false on all rows before the request.
                newHeader.setStillInDaataBase(true);
                try {
                    // hotel_address comes from the unmapped additional properties. A non-string
                    // value throws ClassCastException, which is caught here so the header is still
                    // saved.
                    newHeader.setHotelAddress((String) newHeader.getAdditionalProperties().get("hotel_address"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newHeader.save();
                // These downloads use the sync client from this worker thread.
                getImage(true, getApiUrl() + newHeader.getConferenceImg());
                getImage(true, getApiUrl() + newHeader.getHotelMap());
                // Passes the conference image URL to onProgressUpdate on the main thread while
                // parsing goes on.
                publishProgress(getApiUrl() + newHeader.getConferenceImg());

                List<Lecturer> lecturers = new ArrayList<>(agenda.getLecturer());
                for (Lecturer newLecturer : lecturers) {
                    List<Lecturer> foundLecturer = Lecturer.find(Lecturer.class, "lecturer_id = ?", String.valueOf(newLecturer.getLecturerId()));
                    if (foundLecturer.size() > 0) {
                        newLecturer.setId(foundLecturer.get(0).getId());
                    }

                    // Example: lecture_ids [3, 7, 12] prints as "[3, 7, 12]", and the substring
                    // drops the brackets to store "3, 7, 12"; an empty list stores an empty
                    // string. Unlike sections and lectures, this step has no try of its own, so a
                    // missing key throws NullPointerException and the whole parse returns 0.
                    String tmp = Arrays.toString(((ArrayList<String>) newLecturer.getAdditionalProperties().get("lecture_ids")).toArray());
                    newLecturer.setLectureIdStringList(tmp.substring(1, tmp.length() - 1));
                    newLecturer.setStillInDaataBase(true);
                    newLecturer.save();
                    getImage(true, getApiUrl() + newLecturer.getImage());
                }

                List<Room> rooms = new ArrayList<>(agenda.getRoom());
                for (Room newRoom : rooms) {
                    // Rooms are matched by room_id.
                    List<Room> foundRoom = Room.find(Room.class, "room_id = ?", String.valueOf(newRoom.getRoomId()));
                    if (foundRoom.size() > 0) {
                        newRoom.setId(foundRoom.get(0).getId());
                    }
                    newRoom.setStillInDaataBase(true);
                    newRoom.save();
                }

                List<Section> sections = new ArrayList<>(agenda.getSection());
                for (Section newSection : sections) {
                    List<Section> foundSection = Section.find(Section.class, "section_id = ?", String.valueOf(newSection.getSectionId()));
                    if (foundSection.size() > 0) {
                        newSection.setId(foundSection.get(0).getId());
                    }
                    try {
                        // Same bracket stripping as for lecturers. Here a missing or non-list
                        // lecture_ids is caught, so the section is saved without ids.
                        String tmp = Arrays.toString(((List<Integer>) newSection.getAdditionalProperties().get("lecture_ids")).toArray());
                        newSection.setLectureIds(tmp.substring(1, tmp.length() - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    newSection.setStillInDaataBase(true);
                    newSection.save();
                }

                Lecture lecture = agenda.getLecture();
                List<Day> days = new ArrayList<>(lecture.getDay());
                for (Day newDay : days) {
                    // Lectures are nested under days. Each one is tagged with its day's date
                    // string, which keeps the grouping in the flat table.
                    List<LectureData> newLectureDatas = newDay.getLectures();
                    for (int i = 0; i < newLectureDatas.size(); i++) {
                        LectureData newLectureData = newLectureDatas.get(i);
                        List<LectureData> foundLectureData = LectureData.find(LectureData.class, "lecture_id = ?", String.valueOf(newLectureData.getLectureId()));
                        if (foundLectureData.size() > 0) {
                            newLectureData.setId(foundLectureData.get(0).getId());
                            // favorite is a local setting, copied from the stored row so a refresh
                            // keeps it.
                            newLectureData.setFavorite(foundLectureData.get(0).isFavorite());
                        }
                        newLectureData.setLectureDayString(newDay.getDate());
                        try {
                            String tmp = Arrays.toString(((List<Integer>) newLectureData.getAdditionalProperties().get("lecturer_ids")).toArray());
                            newLectureData.setLecturersId(tmp.substring(1, tmp.length() - 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        newLectureData.setStillInDaataBase(true);
                        newLectureData.save();
                    }
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

            return 1;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if(values[0] != null && !values[0].isEmpty()) {
                if(callback != null) {
                    if(context instanceof LoadingDataActivity) {
                        callback.onApiTaskDone(RestCallback.ApiTask.RETURN_CONFERENCE_IMAGE, true, values[0]);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            boolean result = false;
            if(integer == 1) {
                result = true;
            }

            deleteOldItems();

            if(callback != null) {
                callback.onApiTaskDone(RestCallback.ApiTask.GET_JSON, result, null);
                app.setApiSynchronizeRun(false);
            }

        }

        /**
         * Only these two tables are swept. Both lists are fetched before any delete runs.
         */
        private void deleteOldItems() {
            List<LectureData> lectureDatasToDelete = LectureData.find(LectureData.class, "still_in_daata_base = ?", "0");
            List<Section> sectionsToDelete = Section.find(Section.class, "still_in_daata_base = ?", "0");
            for (LectureData lectureData: lectureDatasToDelete) {
                lectureData.delete();
            }
            for (Section section: sectionsToDelete) {
                section.delete();
            }
        }
    }
}
