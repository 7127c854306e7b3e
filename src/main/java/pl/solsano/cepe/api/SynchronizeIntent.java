/*
 * IntentService that, for each intent, sets the still-in-database flag to false on every Day,
 * Header, LectureData, Lecturer, Room and Section row, then downloads the agenda again for the
 * app's loaded code through RestClientFacade, with itself as the callback. Because the facade's
 * context is this service, the request goes through RestClient.syncGet on the service's worker
 * thread.
 */
package pl.solsano.cepe.api;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import pl.solsano.cepe.objects.Day;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.objects.Section;
import pl.solsano.cepe.utils.MyApplication;

public class SynchronizeIntent extends IntentService implements RestCallback {
    private RestClientFacade restClient;
    private SharedPreferences pref;
    private MyApplication app;

    public SynchronizeIntent() {
        super("SynchronizeIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must run before checkAgendaCode. The parse sets the flag back to true on each row it
        // receives, so only rows missing from the response keep 0 for deleteOldItems.
        setAllElementsAsOld();
        Log.d("Dbg cepe", "!!!! SynchronizeIntent run !!!!");
        app = MyApplication.getInstance();
        // A new facade per intent, which also resets the default HTTPS socket factory.
        restClient = new RestClientFacade(SynchronizeIntent.this, app);
        restClient.checkAgendaCode(app.getLoadedAgendaCode(), this);
    }

    /**
     * One save per row across six tables; Day rows are flagged here but never updated by the shown
     * parse.
     */
    private void setAllElementsAsOld(){
        List<Day> days = Day.listAll(Day.class);
        for (Day day : days) {
            day.setStillInDaataBase(false);
            day.save();
        }
        List<Header> headers = Header.listAll(Header.class);
        for (Header header :
                headers) {
            header.setStillInDaataBase(false);
            header.save();
        }
        List<LectureData> lectureDatas = LectureData.listAll(LectureData.class);
        for (LectureData lectureData :
                lectureDatas) {
            lectureData.setStillInDaataBase(false);
            lectureData.save();
        }
        List<Lecturer> lecturers = Lecturer.listAll(Lecturer.class);
        for (Lecturer lecturer: lecturers) {
            lecturer.setStillInDaataBase(false);
            lecturer.save();
        }
        List<Room> rooms = Room.listAll(Room.class);
        for (Room room :
                rooms) {
            room.setStillInDaataBase(false);
            room.save();
        }
        List<Section> sections = Section.listAll(Section.class);
        for (Section section:
             sections) {
            section.setStillInDaataBase(false);
            section.save();
        }

    }

    @Override
    public void onApiTaskDone(ApiTask task, Boolean success, String message) {
        Log.d("Dbg cepe", "back from update database");
        if(success) {
            app.isApiSynchronizeRun();
        }
    }
}
