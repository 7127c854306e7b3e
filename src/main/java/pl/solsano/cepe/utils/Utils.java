/*
 * Provides static helpers for the app: a network check, file name and copy helpers, database
 * cleanup through SugarRecord, reminder alarms, and sort comparators. Reminders go through
 * AlarmManager to StarterService, with the record id as an extra. Lectures use their id as the
 * request code and news items use its negation, so the two kinds do not overwrite each other's
 * alarms. deleteFavoriteReminder rebuilds the same PendingIntent to cancel a lecture alarm. Event
 * timestamps are parsed with the pattern yyyy-MM-dd'T'HH:mm:ssZZZZZ.
 */
package pl.solsano.cepe.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.orm.SugarRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.solsano.cepe.api.SynchronizeIntent;
import pl.solsano.cepe.objects.Day;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.objects.Section;

public class Utils {

    /**
     * True while an active network is connected or connecting; false when there is no active
     * network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/c.png" gives "c.png". A url without a slash
     * is returned whole, since lastIndexOf gives -1 and substring then starts at 0.
     */
    public static String getFileName(String url) throws NullPointerException, ArrayIndexOutOfBoundsException {
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    /**
     * Deletes the rows that the data no longer lists: those whose still_in_daata_base column is 0,
     * across five entity types. Day and News rows are not touched.
     */
    public static void removeOldElements(){
        List<Header> oLdHeader =Header.find(Header.class,"still_in_daata_base = ?","0");
        for (Header header : oLdHeader) {
            header.delete();
        }
        List<Lecturer> oLdLecturer =Lecturer.find(Lecturer.class,"still_in_daata_base = ?","0");
        for (Lecturer lecturer : oLdLecturer) {
            lecturer.delete();
        }
        List<Room> oLdRoom =Room.find(Room.class,"still_in_daata_base = ?","0");
        for (Room room : oLdRoom) {
            room.delete();
        }
        List<Section> oLdSection =Section.find(Section.class,"still_in_daata_base = ?","0");
        for (Section section : oLdSection) {
            section.delete();
        }
        List<LectureData> oLdLectureData =LectureData.find(LectureData.class,"still_in_daata_base = ?","0");
        for (LectureData lecturerData : oLdLectureData) {
            lecturerData.delete();
        }
    }

    /**
     * Copies s into d in blocks of up to 1024 bytes until read returns -1 at end of stream. An
     * IOException is printed rather than thrown, so callers get no signal that the copy failed.
     */
    public static void copyFiles(File s, File d) {
        try {
            if(d.getPath().contains("svg")){
                Log.d("", "");
            }
            InputStream in = new FileInputStream(s);
            OutputStream out = new FileOutputStream(d);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the first character, splits on slashes and returns the last segment, e.g.
     * "/img/logo.svg" gives "logo.svg". Any exception, such as a null or empty path, leaves the
     * result as "".
     */
    public static String getNameFromFile(String imgPath){
        String fileName = "";
        try{
            String url = imgPath.substring(1, imgPath.length());
            String[] splitUrl = url.split("/");
            fileName = splitUrl[splitUrl.length-1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;

    }

    /**
     * Empties the day, header, lecture, lecturer, room and section tables (not news) and every
     * preference. It then cancels the SynchronizeIntent alarm. The cancel matches only an alarm
     * scheduled with the same component and request code 0.
     */
    public static void clearApplicationData(MyApplication myApplication) {
        SugarRecord.deleteAll(Day.class);
        SugarRecord.deleteAll(Header.class);
        SugarRecord.deleteAll(LectureData.class);
        SugarRecord.deleteAll(Lecturer.class);
        Room.deleteAll(Room.class);
        Section.deleteAll(Section.class);
        myApplication.clearAllPreferences();

        try {
            Intent intent = new Intent(myApplication.getApplicationContext(), SynchronizeIntent.class);
            PendingIntent servicePendingIntent = PendingIntent.getService(myApplication.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) myApplication.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(servicePendingIntent);

            String shellCommand = "pm clear " + "pl.solsano.maxigrago";
            Runtime.getRuntime().exec(shellCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the text does not match the pattern; ZZZZZ accepts offsets written as
     * +02:00.
     */
    public static Calendar convertStringToDate(String strData){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        Date date = null;
        try{
            date = sdf.parse(strData);

        }catch(ParseException pe){
            pe.printStackTrace();
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * The alarm fires 15 minutes before the start, e.g. a 10:00 start fires at 09:45. Nothing is
     * scheduled if that moment has already passed.
     */
    public static void setReminder(Context context, News news){

        Calendar calendar = convertStringToDate(news.getDateStart());
        calendar.add(Calendar.MINUTE, -15);

        Calendar now = Calendar.getInstance();
        if(now.after(calendar)){
            //Zbyt stare wydarzenie
            return;
        }
        Intent intentAlarm = new Intent(context, StarterService.class);
        intentAlarm.putExtra("newsId",news.getId());

        // Negating the id keeps news alarms apart from lecture alarms, e.g. news 7 uses -7 while
        // lecture 7 uses 7. With FLAG_UPDATE_CURRENT and an equal PendingIntent, scheduling the
        // same item again replaces its earlier alarm instead of adding one.
        PendingIntent pendingIntentAlarm = PendingIntent.getService(context, news.getId().intValue()*-1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentAlarm);

    }

    public static void setReminder(Context context, LectureData lectureData){

        Calendar calendar = convertStringToDate(lectureData.getStart());
        calendar.add(Calendar.MINUTE, -15);

        Calendar now = Calendar.getInstance();
        if(now.after(calendar)){
            //Zbyt stare wydarzenie
            return;
        }
        Intent intentAlarm = new Intent(context, StarterService.class);
        intentAlarm.putExtra("lectureDataId",lectureData.getId());

        // Uses the positive lecture id as the request code; deleteFavoriteReminder must use the
        // same code to cancel.
        PendingIntent pendingIntentAlarm = PendingIntent.getService(context, lectureData.getId().intValue(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentAlarm);

    }

    /**
     * Cancelling matches on component and request code, not extras. The id must be the positive
     * one used by setReminder for lectures.
     */
    public static void deleteFavoriteReminder(Context context, LectureData lectureData){
        Calendar calendar = convertStringToDate(lectureData.getStart());
        calendar.add(Calendar.MINUTE, -15);

        // Rebuilds an intent equal to the scheduled one so that cancel finds the alarm; the extra
        // does not take part in the match.
        Intent intentAlarm = new Intent(context, StarterService.class);
        intentAlarm.putExtra("lectureDataId",lectureData.getId());
        PendingIntent pendingIntentAlarm = PendingIntent.getService(context, lectureData.getId().intValue(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentAlarm);
    }

    /**
     * Sorts lectures by start time, earliest first. If either start fails to parse, the result is
     * 1.
     */
    public static class lectureDetailDateComparator implements Comparator<LectureData>{
        public int compare(LectureData left, LectureData right) {

            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            try {
                c1.setTime( sdf.parse(left.getStart()));
                c2.setTime( sdf.parse(right.getStart()));
                return c1.compareTo(c2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 1;

        }
    }

    /**
     * Compares dd.MM.yy strings as calendar days, so order follows year, then month, then day
     * rather than the text. Unparseable input gives 1.
     */
    public static class lecturersDetailDateComparator implements Comparator<String>{
        public int compare(String left, String right) {

            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.US);

            try {
                c1.setTime( sdf.parse(left));
                c2.setTime( sdf.parse(right));
                return c1.compareTo(c2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 1;
        }
    }

    /**
     * Compares "surname name" strings with String.compareTo, so case matters, uppercase sorts
     * before lowercase, and a null part becomes the text "null".
     */
    public static class lecturerAlphabeticalComparator implements Comparator<Lecturer>{
        public int compare(Lecturer left, Lecturer right) {

                String e1 = left.getSurname()+" "+left.getName();
                String e2 = right.getSurname()+" "+right.getName();
            return e1.compareTo(e2);
        }
    }
}
