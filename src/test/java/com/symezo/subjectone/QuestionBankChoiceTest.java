/*
 * Covers choosing the question bank and the city, both on first run and from the profile. Each
 * test starts from freshDatabase. Before each test, an EventBus subscription begins collecting
 * every EventMessage into a list, so assertions can read the type and data of the first message
 * posted. It is disposed after each test so that it stops recording once the test ends. Settings
 * are checked through SpUtils and AppConfig, and navigation through the intents each activity
 * started.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.activity.CityPickActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.activity.QuestionBankTypeActivity;
import com.symezo.subjectone.util.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** Choosing the question bank and the city: on first run (from StartUp) and later (from 我的). */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankChoiceTest {

    /**
     * The Robolectric application serves as the Context for every SpUtils read and write and for
     * building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in order of arrival, so index 0 is the first message caught during the test.
     */
    private final List<EventMessage> events = new ArrayList<>();
    private Disposable subscription;

    @Before
    public void setUp() throws Exception {
        ExamDatabaseTest.freshDatabase();
        // Subscribing before any activity is built means messages posted during setup or clicks
        // are already caught.
        subscription = EventBus.getInstance().ofType(EventMessage.class).subscribe(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage message) {
                events.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        // Drops this test's consumer from the shared EventBus singleton so it stops adding to this
        // test's list once the test ends.
        subscription.dispose();
    }

    @Test
    public void firstRunSavesTheBankThenTheCityThenOpensHome() {
        // StartUp routes here while no city is saved.
        Intent intent = new Intent(app, QuestionBankTypeActivity.class).putExtra("is_to_main", true);
        QuestionBankTypeActivity bank = Robolectric.buildActivity(QuestionBankTypeActivity.class, intent).setup().get();
        TextView truck = bank.findViewById(R.id.tv_bank_type_1);
        assertEquals("货车题库", truck.getText().toString());
        truck.performClick();

        // The truck bank is type 1: both the static AppConfig.carType and the stored car_type take
        // it, and subject is stored as 1.
        assertEquals(1, AppConfig.carType);
        assertEquals(1, SpUtils.getInt(app, "car_type", 0));
        assertEquals(1, SpUtils.getInt(app, "subject", 0));
        // Index 0 requires the bank choice's 1005 message to be the first one posted since setUp.
        assertEquals(1005, events.get(0).getType());
        assertTrue(bank.isFinishing());
        // With is_to_main set and no city saved, the bank screen hands on to city picking;
        // firstRunWithACitySavedGoesStraightHome covers the other branch.
        Intent next = shadowOf(bank).getNextStartedActivity();
        assertEquals(CityPickActivity.class.getName(), next.getComponent().getClassName());

        CityPickActivity city = Robolectric.buildActivity(CityPickActivity.class, next).setup().get();
        // Idling lets the city list fill before row 1 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = city.findViewById(R.id.rv_city_pick);
        // Row 0 is the current-city row; row 1 is the first city.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("北京", SpUtils.getString(app, "city_name"));
        // On this first-run path, a pick both saves the city and moves on to the home screen.
        assertEquals(MainAllActivity.class.getName(),
                shadowOf(city).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCitySearchedFromTheProfileIsSavedAndShown() {
        // Starting home with a saved city means the label checked at the end must change from one
        // name to another.
        SpUtils.putString(app, "city_name", "北京");
        MainAllActivity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        home.findViewById(R.id.layout_personal_city).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        CityPickActivity city = Robolectric.buildActivity(CityPickActivity.class, intent).setup().get();
        ((EditText) city.findViewById(R.id.mEtSearchCity)).setText("cheng");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = city.findViewById(R.id.rv_city_pick);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals("成都", SpUtils.getString(app, "city_name"));
        // Opened from the profile, the pick posts a 1003 message carrying the name, finishes,
        // starts nothing, and updates the still-running home screen's label.
        assertEquals(1003, events.get(0).getType());
        assertEquals("成都", events.get(0).getData());
        assertTrue(city.isFinishing());
        assertNull(shadowOf(city).getNextStartedActivity());
        assertEquals("成都", ((TextView) home.findViewById(R.id.tv_personal_city)).getText().toString());
    }

    @Test
    public void firstRunWithACitySavedGoesStraightHome() {
        SpUtils.putString(app, "city_name", "北京");
        Intent intent = new Intent(app, QuestionBankTypeActivity.class).putExtra("is_to_main", true);
        QuestionBankTypeActivity bank = Robolectric.buildActivity(QuestionBankTypeActivity.class, intent).setup().get();
        // Bank 3 is stored as car_type 3; with city_name already saved, no city pick comes next.
        bank.findViewById(R.id.tv_bank_type_3).performClick();

        assertEquals(3, SpUtils.getInt(app, "car_type", 0));
        assertEquals(MainAllActivity.class.getName(),
                shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
    }
}
