/*
 * Edits one stored pattern item, or creates a new one, for the device named by the CURRENT_DEVICE
 * preference. Every field lives in the default SharedPreferences under keys of the form
 * device_<device>_patterns_<index>_<field>. onCreate applies theme and language, reads the key
 * currentPass, then either loads the item at selectedItem (action "edit") or sets a default color
 * (action "new"). The color buttons only change buttonColorvariable and the indicator, while Save
 * and the delete dialog write preferences, call myFileWork.writeFileContent, set the changed flags
 * and return through onBackPressed. When currentAction is neither value, no item is loaded and
 * Save writes no item.
 */
package com.meldedor.passwordsbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class Activity_Pattern_Item extends AppCompatActivity {
    SharedPreferences myPreferences;
    SharedPreferences.Editor myEditor;
    /**
     * Key passed to every mCrypto.Encoder and Decoder call on item fields. It is itself obtained
     * by decoding the HashKey preference with justWord.
     */
    private String currentPass;
    private Crypto mCrypto;
    private static String justWord="Data format is not correct";
    private FileWork myFileWork;
    MyToolbarControl style_control;
    /**
     * Hex color chosen on screen, saved unencoded as field _3. It stays null if currentAction is
     * neither "edit" nor "new".
     */
    public String buttonColorvariable;
    AlertDialog.Builder myDeleteDialog;
    /**
     * btn_color only shows the chosen color; the six named color buttons set it.
     */
    Button
            btnBack,
            btnSave,
            btnDelete,
            btn_red,
            btn_blue,
            btn_green,
            btn_yellow,
            btn_violet,
            btn_purple,
            btn_color;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty current_theme selects the light AppTheme, and any other stored value, including
        // "blue", selects the dark theme. Theme and locale are set before super.onCreate and
        // setContentView so that the inflated layout picks them up.
        if(myPreferences.getString("current_theme","").equals("")){
            setTheme(R.style.AppTheme);
        }else{setTheme(R.style.My_DarkTheme);}
        // Language falls back from current_language to system_language_code, then to an empty
        // code.
        String lang = myPreferences.getString("current_language", myPreferences.getString("system_language_code", ""));
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__pattern__item);

        myEditor=myPreferences.edit();
        btnBack=findViewById(R.id.btnBack);
        btnSave=findViewById(R.id.btnSave);
        btnDelete=findViewById(R.id.btnDelete);

        btn_red=findViewById(R.id.btn_red);
        btn_blue=findViewById(R.id.btn_blue);
        btn_green=findViewById(R.id.btn_green);
        btn_yellow=findViewById(R.id.btn_yellow);
        btn_violet=findViewById(R.id.btn_violet);
        btn_purple=findViewById(R.id.btn_purple);
        btn_color=findViewById(R.id.btn_color);

        final EditText
                MyeditText1=findViewById(R.id.editText_1),
                MyeditText2=findViewById(R.id.editText_2),
                MyeditText4=findViewById(R.id.editText_4);
        Toolbar toolbar=findViewById(R.id.toolbar3);
        //Initialization
        mCrypto=new Crypto(this);
        currentPass=(mCrypto.Decoder(myPreferences.getString("HashKey","").trim(),justWord));
        myFileWork=new FileWork(this.getApplicationContext(),this);

        // Resets the sortingItem preference to -1 each time this screen opens, committed
        // synchronously.
        myEditor.putInt("sortingItem",-1);
        myEditor.commit();
//load item to edit
        String currentAction=myPreferences.getString("currentAction","");
        if(currentAction.equals("edit")){
            // Edit mode loads the item at selectedItem. The three text fields pass through
            // mCrypto.Decoder with currentPass, while field _3 is read as plain text.
            btnDelete.setEnabled(true);
            int current_item=myPreferences.getInt("selectedItem",0);
            // Keys here end in "_patterns_", which matches the save path's "_patterns" plus "_".
            // For example, device "A", item 2, field 0 gives device_A_patterns_2_0.
            String displayDeviceName="device_"+myPreferences.getString("CURRENT_DEVICE","")+"_patterns_";
            MyeditText1.setText(mCrypto.Decoder(myPreferences.getString(displayDeviceName+current_item+"_0",null), currentPass));
            MyeditText2.setText(mCrypto.Decoder(myPreferences.getString(displayDeviceName+current_item+"_1",null), currentPass));
            MyeditText4.setText(mCrypto.Decoder(myPreferences.getString(displayDeviceName+current_item+"_4",null), currentPass));
            String color=myPreferences.getString(displayDeviceName+current_item+"_3","");
            // Only a missing or empty stored color gets a theme default: blue for "blue", else
            // green, as for a new item.
            boolean isEmptyString=color==null||color.isEmpty();
            if(isEmptyString){
                if(!myPreferences.getString("current_theme","").equals("blue")){
                    color="#008577";
                }else{
                    color="#2196F3";
                }
            }
            // Color.parseColor throws IllegalArgumentException if the stored value is not a color
            // string it accepts.
            int mycolor=Color.parseColor(color);
            buttonColorvariable=color;
            myColorIndicatorSetter(buttonColorvariable, btn_color);
        }
//done with edit
//set default values to new item
        if(currentAction.equals("new")){
            // New items start green; only the "blue" theme value switches them to blue.
            buttonColorvariable="#008577";
            if(myPreferences.getString("current_theme","").equals("")){
                buttonColorvariable="#008577";
            }
            if(myPreferences.getString("current_theme","").equals("blue")){
                buttonColorvariable="#2196F3";
            }

            myColorIndicatorSetter(buttonColorvariable, btn_color);
            // Delete stays disabled for new items, as there is no stored slot to remove.
            btnDelete.setEnabled(false);
        }
//done new
        btnBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each color button sets one of the six hex values that myColorIndicatorSetter recognises
        // and refreshes the indicator.
        btn_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonColorvariable="#F81203";
                myColorIndicatorSetter(buttonColorvariable, btn_color);
            }
        });
        btn_yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonColorvariable="#FFEB3B";
                myColorIndicatorSetter(buttonColorvariable, btn_color);
            }
        });
        btn_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonColorvariable="#008577";
                myColorIndicatorSetter(buttonColorvariable, btn_color);
            }
        });
        btn_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonColorvariable="#2196F3";
                myColorIndicatorSetter(buttonColorvariable, btn_color);
            }
        });
        btn_violet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonColorvariable="#00BCD4";
                myColorIndicatorSetter(buttonColorvariable, btn_color);
            }
        });
        btn_purple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonColorvariable="#9C27B0";
                myColorIndicatorSetter(buttonColorvariable, btn_color);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Only the first field is required; the second and fourth may be saved empty.
                if(MyeditText1.getText().length()<1){Toast.makeText(Activity_Pattern_Item.this,getString(R.string.fill_pattern_fields),
                        Toast.LENGTH_LONG).show();}else {
                    String display_name ="device_"+myPreferences.getString("CURRENT_DEVICE","")+"_patterns";
                    String currentAction=myPreferences.getString("currentAction","");
                    if(currentAction.equals("new")){
                        // Takes the first of slots 0 to 999 whose field _0 is missing or empty,
                        // then sets the total to that index plus one. For example, with slots 0
                        // and 1 in use and 2 empty, the item goes to slot 2 and the total becomes
                        // 3. If all 1000 slots hold a value, no item is written.
                        for(int i=0;i<1000;i++){
                            String currentString=myPreferences.getString(display_name+"_"+i+"_0",null);
                            boolean isEmptyString=(currentString==null)||currentString.isEmpty();
                            if(isEmptyString){
                                myEditor.putString(display_name+"_"+i+"_0", mCrypto.Encoder(MyeditText1.getText().toString(),currentPass));
                                myEditor.putString(display_name+"_"+i+"_1",mCrypto.Encoder(MyeditText2.getText().toString(),currentPass));
                                myEditor.putString(display_name+"_"+i+"_3",buttonColorvariable);
                                myEditor.putString(display_name+"_"+i+"_4", mCrypto.Encoder(MyeditText4.getText().toString(),currentPass));
                                myEditor.putInt(display_name+"_total_items",i+1);
                                myEditor.commit();
                                break;
                            }
                        }
                    }
                    if(currentAction.equals("edit")){
                        int current_item=myPreferences.getInt("selectedItem",0);
                        // Overwrites the selected slot in place; the total is unchanged.
                        myEditor.putString(display_name+"_"+current_item+"_0", mCrypto.Encoder(MyeditText1.getText().toString(),currentPass));
                        myEditor.putString(display_name+"_"+current_item+"_1",mCrypto.Encoder(MyeditText2.getText().toString(),currentPass));
                        myEditor.putString(display_name+"_"+current_item+"_3",buttonColorvariable);
                        myEditor.putString(display_name+"_"+current_item+"_4", mCrypto.Encoder(MyeditText4.getText().toString(),currentPass));
                        myEditor.commit();
                    }
                    // Runs after the item changes have been committed; the two flags are then
                    // saved asynchronously with apply.
                    myFileWork.writeFileContent();
                    myEditor.putBoolean("pattern_changed",true);
                    myEditor.putBoolean("base_changed",true);
                    myEditor.apply();
                    onBackPressed();
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // myDeleteDialog is assigned further down in onCreate. This listener reads the
                // field at click time, by which point the builder exists.
                myDeleteDialog.show();
            }
        });
        myDeleteDialog=new AlertDialog.Builder(this);
        myDeleteDialog.setTitle(R.string.delete_dialog_title);
        myDeleteDialog.setMessage(R.string.delete_dialog_message);
        myDeleteDialog.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Action, index and total are reread from preferences when OK is pressed, not
                // captured at creation.
                String currentAction=myPreferences.getString("currentAction","");
                int current_item=myPreferences.getInt("selectedItem",0);
                String displayDeviceName=myPreferences.getString("CURRENT_DEVICE","");
                int total_items=myPreferences.getInt("device_"+displayDeviceName+"_patterns_total_items",0);
                String display_name="device_"+displayDeviceName+"_patterns";
                // Deleting needs action "edit" and a non-zero total. Otherwise no item changes,
                // but the file write, flags and return still happen.
                if (total_items > 0) {
                    if(currentAction.equals("edit")) {
                        // Shifts every later item down one slot, copying all five fields,
                        // including _2, which this screen never edits. For example, with total 4,
                        // deleting item 1 copies 2 to 1 and 3 to 2, then slot 3 is blanked and the
                        // total becomes 3. Deleting the last item skips the shift.
                        if ((total_items - 1) > current_item) {
                            for (int i = current_item; i < total_items - 1; i++) {
                                String str0 = myPreferences.getString("device_" + displayDeviceName + "_patterns_" + (i + 1) + "_0", null);
                                String str1 = myPreferences.getString("device_" + displayDeviceName + "_patterns_" + (i + 1) + "_1", null);
                                String str2 = myPreferences.getString("device_" + displayDeviceName + "_patterns_" + (i + 1) + "_2", null);
                                String str3 = myPreferences.getString("device_" + displayDeviceName + "_patterns_" + (i + 1) + "_3", null);
                                String str4 = myPreferences.getString("device_" + displayDeviceName + "_patterns_" + (i + 1) + "_4", null);
                                myEditor.putString(display_name + "_" + (i) + "_0", str0);
                                myEditor.putString(display_name + "_" + (i) + "_1", str1);
                                myEditor.putString(display_name + "_" + (i) + "_2", str2);
                                myEditor.putString(display_name + "_" + (i) + "_3", str3);
                                myEditor.putString(display_name + "_" + (i) + "_4", str4);
                                myEditor.commit();
                            }
                        }
                            // The freed last slot is set to empty strings rather than removed, so
                            // the new-item search treats it as free.
                            myEditor.putString(display_name + "_" + (total_items - 1) + "_0", "");
                            myEditor.putString(display_name + "_" + (total_items - 1) + "_1", "");
                            myEditor.putString(display_name + "_" + (total_items - 1) + "_2", "");
                            myEditor.putString(display_name + "_" + (total_items - 1) + "_3", "");
                            myEditor.putString(display_name + "_" + (total_items - 1) + "_4", "");
                            myEditor.putInt(display_name + "_total_items", total_items - 1);
                            myEditor.commit();
                        }
                    }

                myFileWork.writeFileContent();
                myEditor.putBoolean("pattern_changed",true);
                myEditor.putBoolean("base_changed",true);
                myEditor.apply();

                onBackPressed();
            }
        });
        // Cancel only closes the dialog and changes nothing.
        myDeleteDialog.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onBackPressed(){
        // Back reopens Activity_Patterns explicitly and finishes this screen, instead of relying
        // on the back stack.
        Intent startIntent=new Intent(this, Activity_Patterns.class);
        startActivity(startIntent);
        finish();
    }
    /**
     * Maps one of six hex strings to a rounded background drawable and a text color. Yellow gets
     * black text and the rest get white. Any other string, such as a stored color outside this
     * list, leaves the indicator as it was. For example, "#FFEB3B" gives index 3, so the yellow
     * drawable and black text.
     */
    private void myColorIndicatorSetter(String currentColor, Button btn_color){
        int colorName=-1;
        switch (currentColor){
            case "#008577":colorName=0;break;
            case "#2196F3":colorName=1;break;
            case "#F81203":colorName=2;break;
            case "#FFEB3B":colorName=3;break;
            case "#00BCD4":colorName=4;break;
            case "#9C27B0":colorName=5;break;
            default:colorName=-1;break;
        }
        switch (colorName){
            case 0:btn_color.setBackgroundResource(R.drawable.btn_rounded_green);
                btn_color.setTextColor(Color.WHITE);
                break;
            case 1:btn_color.setBackgroundResource(R.drawable.btn_rounded_blue);
                btn_color.setTextColor(Color.WHITE);
                break;
            case 2:btn_color.setBackgroundResource(R.drawable.btn_rounded_red);
                btn_color.setTextColor(Color.WHITE);
                break;
            case 3:btn_color.setBackgroundResource(R.drawable.btn_rounded_yellow);
                btn_color.setTextColor(Color.BLACK);
                break;
            case 4:btn_color.setBackgroundResource(R.drawable.btn_rounded_violet);
                btn_color.setTextColor(Color.WHITE);
                break;
            case 5:btn_color.setBackgroundResource(R.drawable.btn_rounded_purple);
                btn_color.setTextColor(Color.WHITE);
                break;
            case -1:
                break;
        }

    }
}
