/*
 * Hosts MapaObiektuFragment on its own screen, handing it the room id from the "room_db_id" extra
 * as a fragment argument; an absent extra gives 0. The toolbar's up arrow acts like Back.
 */
package pl.solsano.cepe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import pl.solsano.cepe.menuactivities.MapaObiektuFragment;

public class MapaObiektuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_obiektu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Long roomId = getIntent().getLongExtra("room_db_id", 0);

        Bundle bundle = new Bundle();
        bundle.putLong("room_db_id", roomId);

        Fragment fragment;
        fragment = new MapaObiektuFragment();
        fragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The room id doubles as the fragment tag, e.g. id 5 gives tag "5".
        transaction.replace(R.id.mapaObiektuFragment, fragment, roomId.toString());
        transaction.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
