/*
 * List adapter that turns each entry of a String[][] into a pattern_item row. Each row shows the
 * name, login and password, a 1-based number, and a colored button labeled with the name's first
 * letter. The animation switch, the login and password hiding switches and the highlighted row are
 * read from default shared preferences on every getView. Tapping a row's button records that row
 * in preferences as the edit target, opens Activity_Pattern_Item and finishes the hosting
 * activity, so the editor finds its item through those keys rather than through intent extras.
 */
package com.meldedor.passwordsbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MySimpleArrayAdapter extends ArrayAdapter<String[]> {
    private final Context context;
    /**
     * Each row uses index 0 for the name, 1 for the login, 3 for a color code and 4 for the
     * password; index 2 is not read here.
     */
    private final String[][] values;

    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    private Activity my_activity;
    LayoutInflater inflater;

    public MySimpleArrayAdapter(Context context, String[][] values, Activity activity) {
        super(context, R.layout.pattern_item, values);
        this.context = context;
        this.values = values;
        this.my_activity = activity;
        myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        myEditor = myPreferences.edit();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        final View row;
        // A recycled row keeps the state that earlier getView calls gave it, so texts, colors and
        // background are set again below for this position.
        if (rowView == null) {
            row = inflater.inflate(R.layout.pattern_item, parent, false);
        }else{
            row= rowView;
        }


        // если анимация включена то анимируем перерисовываемые элементы списка
        if (myPreferences.getBoolean("switch_animation_state",false))
        {
            row.setAnimation(AnimationUtils.loadAnimation(context, R.anim.list_items_animation));
        }
        TextView textView = row.findViewById(R.id.text_view_cat_name);
        textView.setText(values[position][0]); //name


        TextView textView2 = row.findViewById(R.id.text_View_middle);
        textView2.setText(values[position][1]); //login

        if (!myPreferences.getBoolean("switch_logins_state",false)) // hide logins
        {
            // Masking uses the password input type, which makes the TextView draw the text as
            // dots.
            textView2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }


        TextView textView3 = row.findViewById(R.id.text_View_phone);
        textView3.setText(values[position][4]);//password
        if (!myPreferences.getBoolean("switch_passwords_state",false)) // hide passwords
        {
            textView3.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }


        TextView textView_number = row.findViewById(R.id.textView_number);
        textView_number.setText(String.valueOf(position+1)); //number


        // Empty and null colors both fall back to the default green "#008577". The
        // non-short-circuit | still works for null, because "".equals(null) returns false rather
        // than throwing.
        boolean condition = "".equals(values[position][3])|(values[position][3] == null);
        String viewColor = condition ? "#008577" : values[position][3]; //color


        Button my_button = row.findViewById(R.id.button_item_pattern);
        // Only the six listed codes change the button; any other string leaves its background and
        // text color as they were. Yellow is the only color given black text.
        switch(viewColor) {

            case "#008577":
                my_button.setBackgroundResource(R.drawable.btn_rounded_green);
                my_button.setTextColor(Color.WHITE);
                break;

            case "#F81203":
                my_button.setBackgroundResource(R.drawable.btn_rounded_red);
                my_button.setTextColor(Color.WHITE);
                break;

            case "#2196F3":
                my_button.setBackgroundResource(R.drawable.btn_rounded_blue);
                my_button.setTextColor(Color.WHITE);
                break;

            case "#FFEB3B":
                my_button.setBackgroundResource(R.drawable.btn_rounded_yellow);
                my_button.setTextColor(Color.BLACK);
                break;

            case "#00BCD4":
                my_button.setBackgroundResource(R.drawable.btn_rounded_violet);
                my_button.setTextColor(Color.WHITE);
                break;

            case "#9C27B0":
                my_button.setBackgroundResource(R.drawable.btn_rounded_purple);
                my_button.setTextColor(Color.WHITE);
                break;
        }

        char textOnBtn[] = new char[1];
        // The label is the name's first character, so the name must be non-empty: getChars(0, 1,
        // ...) on "" throws StringIndexOutOfBoundsException. A name of "Mail" shows "M".
        values[position][0].getChars(0,1,textOnBtn,0);
        my_button.setText(String.copyValueOf(textOnBtn));

// The marked row is gray; any other row gets its own transparent background back, as rows are recycled.
if (myPreferences.getInt("sortingItem", 0) == position)


        {
            // With no "sortingItem" saved, the default 0 marks the first row.
            ConstraintLayout constraintLayout= row.findViewById(R.id.my_item_layout);
            constraintLayout.setBackgroundColor(Color.GRAY);
        } else {
            row.findViewById(R.id.my_item_layout).setBackgroundColor(Color.TRANSPARENT);
        }

        my_button.setOnClickListener(new View.OnClickListener(){
                                         public void onClick(View v) {
                                             v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.press_animation)); //  animation on/off
                                             // The action and row index are committed
                                             // synchronously before the screen switch. Then
                                             // selected_task_item is stored as the position minus
                                             // 3: row 5 gives selectedItem 5 and
                                             // selected_task_item 2, and row 0 gives -3.
                                             myEditor.putString("currentAction","edit");
                                             myEditor.putInt("selectedItem",position );
                                             myEditor.commit();
                                             myEditor.putInt("selected_task_item",position-3 );
                                             myEditor.apply();

                                             Intent intent = new Intent(context, Activity_Pattern_Item.class);

                                             // starting new activity
                                             context.startActivity(intent);
                                             // The editor is started from the adapter's context,
                                             // and the hosting activity is then finished so it
                                             // leaves the back stack.
                                             my_activity.finish();
                                             
                                         }
                                     }
        );

        return row;
    }
}
