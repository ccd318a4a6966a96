/*
 * List adapter for devices: each String[][] entry becomes an item row with the device name and ID,
 * a count of stored passwords, and a folder button whose icon follows the theme. The count comes
 * from two preference lookups: first the device's ID by list position, then that device's total.
 * Tapping the folder plays the press animation. After a short timer delay, run back on the UI
 * thread, it saves the device as the edit target in preferences, opens Activity_Edit_Device and
 * finishes the hosting activity.
 */
package com.meldedor.passwordsbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MySimpleArrayAdapter_2 extends ArrayAdapter<String[]> {
    private final Context context;
    private final String[][] values;
    /**
     * Overwritten on every getView, so it holds only the button of the last row drawn; each click
     * listener works on its own view v instead.
     */
    private ImageView btn1;
    LayoutInflater inflater;
    private SharedPreferences myPreferences;
    private Activity my_activity;

    public MySimpleArrayAdapter_2(Context context, String[][] values, Activity activity) {
        super(context, R.layout.item, values);
        this.context = context;
        this.values = values;
        this.my_activity = activity;
        myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        final View row;
        if (rowView == null) {
            row = inflater.inflate(R.layout.item, parent, false);
        } else {
            row = rowView;
        }

        // если анимация включена то анимируем перерисовываемые элементы списка
        if (myPreferences.getBoolean("switch_animation_state", false)) {
            row.setAnimation(AnimationUtils.loadAnimation(context, R.anim.list_items_animation));
        }

        TextView textView = row.findViewById(R.id.devName_text);
        textView.setText(values[position][0]); //name

        TextView textView2 = row.findViewById(R.id.devNumber_text);
        textView2.setText(values[position][1]); //ID


        // select line
     if  (myPreferences.getInt("selected_device_item", 0) == position)
     {
         // selected_device_item defaults to 0, so the first row is gray until another device is
         // chosen.
         ConstraintLayout constraintLayout= row.findViewById(R.id.my_device_layout);
         constraintLayout.setBackgroundColor(Color.GRAY);
     } else { // a recycled row gets its own transparent background back
         row.findViewById(R.id.my_device_layout).setBackgroundColor(Color.TRANSPARENT);
     }


        btn1 = row.findViewById(R.id.Button_Dev_Edit);
        TextView textView3 = row.findViewById(R.id.textView_total_items);
        // получаем ID устройства
        String id_text = myPreferences.getString("Device_" + (position+1) + "_id", "" );
        int total_Items = myPreferences.getInt("device_"+id_text+"_patterns_total_items",0);
        textView3.setText(String.valueOf(total_Items));// отображаем общее количество паролей


        // смотрим какая тема выбрана и соответственно меняем цвет шрифта
        if (myPreferences.getString("current_theme", "").equals("")) // green
        {
            // An empty "current_theme" means the light theme, the same test MainActivity uses; any
            // other value gets white text and the dark folder icon.
            textView3.setTextColor(Color.BLACK);
            btn1.setImageResource(R.mipmap.light_folder);
        }else{
            // если выбрана темная тема
            textView3.setTextColor(Color.WHITE);
            btn1.setImageResource(R.mipmap.dark_folder);

        }

        btn1.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.press_animation)); //  animation on/off


                                        // Timer runs its task on a background thread, so the work
                                        // is posted to the UI thread with runOnUiThread. The first
                                        // tick fires after 100 ms, giving the press animation time
                                        // to show, and cancels the timer so the 400 ms repeat does
                                        // not open the editor again.
                                        final Timer timer = new Timer();
                                        TimerTask timerTask = new TimerTask() {

                                            public void run() {

                                                my_activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        timer.cancel();
                                                        SharedPreferences.Editor myEditor = myPreferences.edit();
                                                        myEditor.putString("currentDeviceAction", "edit");
                                                        myEditor.putInt("Devcode", position);
                                                        // commit writes synchronously, so
                                                        // Activity_Edit_Device finds "currentDeviceAction"
                                                        // and "Devcode" already stored. Devcode holds the
                                                        // 0-based position, unlike the 1-based "Device_N_id"
                                                        // keys.
                                                        myEditor.commit();

                                                        Intent intent = new Intent(context, Activity_Edit_Device.class);
                                                        // starting new activity
                                                        context.startActivity(intent);
                                                        my_activity.finish();
                                                    }
                                                });
                                            }
                                        };
                                        timer.scheduleAtFixedRate(timerTask, 100, 400);

                                    }
                                }
        );

        return row;
    }
}
