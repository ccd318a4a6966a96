/*
 * Shows a floating overlay: a draggable head icon, exit and restart icons, and three labels that
 * copy a stored name, login and password to the clipboard when tapped. onCreate builds all six
 * overlay views with their window params, hides every one but the head, and wires their listeners.
 * onStartCommand stores the three strings from the intent and, unless all are empty, pulses the
 * head and shows the helpers after a short delay. Touches on the head start a Timer whose ticks
 * run off the main thread and post to Handlers, which choose between a click that toggles the
 * helpers and a long press that shows the exit icon. initPosition keeps the helpers beside the
 * head, and onDestroy removes the views and saves the head position for the next start.
 */
package com.meldedor.passwordsbox;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

//Floating clipboard service

public class ClipboardHelperService extends Service {

    /**
     * Holds the overlay windows; each of the six views is added in onCreate and removed in
     * onDestroy.
     */
    private WindowManager windowManager;
    private ImageView chatHead;
    private ImageView chatExit;
    private ImageView chatRestart;
    private TextView chatName;
    private TextView chatLogin;
    private TextView chatPassword;
    /**
     * One timer per press gesture; each ACTION_DOWN cancels the previous one and makes a new one.
     */
    private Timer headPressTimer;
    /**
     * Created in onCreate on the main thread, so the timer thread can post to it and the view
     * changes run on the main thread.
     */
    private Handler headClickhandler;
    private Handler longPresshandler;
    /**
     * Set by onStartCommand from the intent; the label click listeners copy these to the
     * clipboard.
     */
    private String name;
    private String login;
    private String password;


    /**
     * The head's window params; x and y anchor every helper in initPosition and are saved in
     * onDestroy.
     */
    private WindowManager.LayoutParams params;
    private WindowManager.LayoutParams params_exit;
    private WindowManager.LayoutParams params_Name;
    private WindowManager.LayoutParams params_Login;
    private WindowManager.LayoutParams params_Password;
    WindowManager.LayoutParams params_restart;
    String clipstring;
    TextView animatingText;
    String preanimatingtext;
    SharedPreferences myPreferences;
    SharedPreferences.Editor myEditor;
    /**
     * Display size read once in onCreate; the drag in ACTION_MOVE is clamped to it.
     */
    private Point size;
    /**
     * Shared between ticks of the press timer: set on the first tick while the head is still
     * pressed, so the next tick is the one that decides.
     */
    private boolean headPressTimer_step_trigger = false;
    /**
     * Both hold the portrait-orientation sizes; see the swap in onCreate.
     */
    private int screen_width = 0;
    private int screen_height = 0;
    /**
     * Set when a long press shows the exit icon, so hideHelpers leaves that icon visible; a click
     * clears it.
     */
    boolean exit_choisen = false;
    /**
     * True while the helpers are shown; a head click hides or shows them by this flag.
     */
    boolean visibility_trigger;




    /**
     * Restores a label after its copy message: the caption comes from the tag that animationExec
     * saved, and the size goes back from 20 to 18.
     */
    Handler text_animation_handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            animatingText = (TextView) msg.obj; // the label whose message has had its time
            animatingText.setText((String) animatingText.getTag());
            animatingText.setTextSize(18);
        }
    };
    /**
     * Second half of the head pulse: takes 20 off the head's current size, then re-places the
     * helpers because initPosition depends on that size.
     */
    Handler view_animation_handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            params.height = chatHead.getHeight() - 20;
            params.width = chatHead.getWidth() - 20;
            chatHead.setLayoutParams(params);
            windowManager.updateViewLayout(chatHead, params);
            initPosition();
        }
    };
    /**
     * Runs on the main thread after the delay set in onStartCommand: pulse the head, show the
     * helpers and mark them visible.
     */
    Handler animation_delay_handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            viewAnimation();
            showHelpers();
            visibility_trigger = true;
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Not used
        return null;
    }

    @Override
    public void onCreate() {

        // The saved language is applied before any view is built, so the getString calls below use
        // it; without a current_language, the stored system_language_code is used.
        myPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        String language = myPreferences.getString("current_language",myPreferences.getString("system_language_code", ""));
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);



        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        //Generate main head

        chatHead = new ImageView(this);
        chatHead.setImageResource(R.mipmap.ic_launcher);

        //Generate exit cross for chathead
        chatExit = new ImageView(this);
        chatExit.setImageResource(R.mipmap.exit);

        //Generate restart app pic for chathead
        chatRestart = new ImageView(this);
        chatRestart.setImageResource(android.R.drawable.ic_popup_sync);

        //Generate Name part of chat
        chatName = new TextView(this);
        chatName.setText(getResources().getString(R.string.name_text));
        chatName.setTextSize(18);
        chatName.setTextColor(getResources().getColor(R.color.my_red_color));

        //Generate Login part of chat
        chatLogin = new TextView(this);
        chatLogin.setText(getResources().getString(R.string.sms_text));
        chatLogin.setTextSize(18);
        chatLogin.setTextColor(getResources().getColor(R.color.my_red_color));

        //Generate Password part of chat
        chatPassword = new TextView(this);
        chatPassword.setText(getResources().getString(R.string.password_text));
        chatPassword.setTextSize(18);
        chatPassword.setTextColor(getResources().getColor(R.color.my_red_color));


        //Define chathead params
        int windowType;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath while the head floats
        // over it.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        Display display = windowManager.getDefaultDisplay();
        size = new Point();
        display.getSize(size);

        // In landscape, the display's x and y are swapped, so screen_width and screen_height keep
        // their portrait values.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            screen_width = size.y;
            screen_height = size.x;
        }else{
            screen_width = size.x;
            screen_height = size.y;
        }

        // A position saved by onDestroy is reused; the -1 default means none was saved, and the
        // head then starts 10 px from the left edge at half the screen height.
        if(myPreferences.getInt("serviceStartPosition_x",-1)>=0){

            params.x = myPreferences.getInt("serviceStartPosition_x",0);
            params.y = myPreferences.getInt("serviceStartPosition_y",0);

        }else{
            params.x = 10;
            params.y = screen_height/2;
        }



        //Define exit cross params
        params_exit = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params_exit.gravity = Gravity.TOP | Gravity.LEFT;


        // Rough first placement only; initPosition recomputes it from the measured head size when
        // the helpers are shown or the head moves.
        params_exit.x = params.x + 20;
        params_exit.y = params.y - 100;

        //Define restart app params
        params_restart = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params_restart.gravity = Gravity.TOP | Gravity.LEFT;


        params_restart.x = params.x + 20;
        params_restart.y = params.y - 100;
        chatRestart.setLayoutParams(params_restart);


        //Define name part params

        params_Name = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params_Name.gravity = Gravity.TOP | Gravity.LEFT;

        // Labels go left of the head on the right half of the screen. Example with screen_width
        // 1080: x = 700 > 540 gives label x 600, and x = 10 gives 210.
        if(params.x > screen_width/2){
            params_Name.x = params.x - 100;
        }else{
            params_Name.x = params.x + 200;
        }

        params_Name.y = params.y;


        //Define login part params

        params_Login = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params_Login.gravity = Gravity.TOP | Gravity.LEFT;

        if(params.x > screen_width/2){
            params_Login.x = params.x - 100;
        }else{
            params_Login.x = params.x + 200;
        }

        params_Login.y = params.y + 100;


        //Define password part params

        params_Password = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params_Password.gravity = Gravity.TOP | Gravity.LEFT;

        if(params.x > screen_width/2){
            params_Password.x = params.x - 100;
        }else{
            params_Password.x = params.x + 200;
        }

        params_Password.y = params.y + 200;



        // Stopping the service runs onDestroy, which removes the overlay and saves the head
        // position.
        chatExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // Opens the app through a custom intent action; if no activity answers it, the tap does
        // nothing.
        chatRestart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent appPackageIntent = new Intent("android.intent.action.PASSWORDBOX");
                    appPackageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(appPackageIntent);
                }catch (ActivityNotFoundException e){

                }


            }
        });

        // Each label copies its own string; an empty string shows the empty message instead of
        // copying.
        chatName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendToClipboard(name,chatName);

            }
        });

        chatLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendToClipboard(login,chatLogin);

            }
        });

        chatPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendToClipboard(password,chatPassword);

            }

        });
        // Long press: shows the exit icon and hides the rest. exit_choisen is set so this
        // hideHelpers call and later ones keep the exit icon on screen.
        longPresshandler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                chatExit.setVisibility(View.VISIBLE);
                visibility_trigger = true;
                exit_choisen = true;
                hideHelpers();

            }
        };

        // Click: toggles the helpers, always hides the exit icon and clears exit_choisen, and
        // plays the click sound.
        headClickhandler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                if(visibility_trigger){
                    hideHelpers();
                    visibility_trigger = false;
                }else{
                    showHelpers();
                    visibility_trigger = true;
                }
                exit_choisen = false;
                chatExit.setVisibility(View.INVISIBLE);
                chatHead.playSoundEffect(SoundEffectConstants.CLICK);

            }
        };


        //Touch listener for the chat head: drag, click and long press
        chatHead.setOnTouchListener(new View.OnTouchListener() {
            // Head and finger positions at ACTION_DOWN; a drag moves the head by the finger's
            // offset from these.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private boolean shouldClick;
            // Written on the main thread by ACTION_DOWN and ACTION_UP, and read by the press
            // timer's thread.
            private boolean is_head_pressed = false;
            private volatile float lastRawX, lastRawY; // read by the long-press timer's thread

            @Override
            public boolean onTouch(final View view, MotionEvent event) {

                // The coordinates are kept, not the event, which the framework recycles.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shouldClick = true;
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        is_head_pressed = true;
                        // Cancels a timer left running from an earlier press, so two timers never
                        // judge the same gesture.
                        if(headPressTimer != null){
                            headPressTimer.cancel();
                        }

                        headPressTimer = new Timer();
                        // The first tick comes at 200 ms, then every 500 ms. If the head is
                        // released before 200 ms, the first tick sends a click. If it is held past
                        // 200 ms, the first tick only sets the step flag, and the tick at 700 ms
                        // decides.
                        headPressTimer.scheduleAtFixedRate(new TimerTask(){
                            @Override
                            public void run() {
                                if(is_head_pressed == false){
                                    // Released between 200 and 700 ms: the timer stops and neither
                                    // a click nor a long press is sent.
                                    if(headPressTimer_step_trigger){

                                        headPressTimer.cancel();
                                        // Reset because the flag lives on the service and the next
                                        // gesture must start again at the first step.
                                        headPressTimer_step_trigger = false;

                                    }else {
                                        headPressTimer.cancel();
                                        headClickhandler.sendEmptyMessage(0);
                                    }
                                }else {
                                    if(headPressTimer_step_trigger){
                                        // Still held at 700 ms: it counts as a long press only if
                                        // the finger stayed inside a 40 px square centred on the
                                        // down point, with strict bounds. Example: down at x 500,
                                        // so 519 passes and 520 fails.
                                        if(lastRawX < initialTouchX + 20 &
                                                lastRawX > initialTouchX - 20 &
                                                lastRawY < initialTouchY + 20 &
                                                lastRawY > initialTouchY - 20){
                                            longPresshandler.sendEmptyMessage(0);
                                        }
                                        headPressTimer.cancel();
                                        headPressTimer_step_trigger = false;

                                    }else {
                                        headPressTimer_step_trigger = true;
                                    }
                                }
                            }},200,500);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Only marks the release; the timer's next tick decides what the gesture
                        // was.
                        is_head_pressed = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        shouldClick = false;
                        // New x is the down position plus the finger's offset. Example: initialX
                        // 10, down at 50, now at 150, so x becomes 110.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        // Clamped to 0 through display width minus head width, so the head stays
                        // fully on screen.
                        if(params.x<0){
                            params.x = 0;
                        }
                        if(params.x > size.x-chatHead.getWidth()){
                            params.x = size.x-chatHead.getWidth();
                        }
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        // The top bound leaves room above the head, where initPosition puts the
                        // exit and restart icons.
                        if(params.y < chatRestart.getHeight()){
                            params.y = chatRestart.getHeight();
                        }
                        // The bottom bound leaves one head height below the head for the password
                        // label, which initPosition puts at y plus the head height.
                        if(params.y > size.y - chatHead.getHeight()*2){
                            params.y = size.y - chatHead.getHeight()*2;
                        }
                        windowManager.updateViewLayout(chatHead, params);
                        // Moves the helpers along with the head while it is dragged.
                        initPosition();
                        return true;
                }
                return false;
            }
        });
        // The helpers start hidden; later they only change visibility and stay added to the window
        // manager.
        chatRestart.setVisibility(View.INVISIBLE);
        chatExit.setVisibility(View.INVISIBLE);
        chatName.setVisibility(View.INVISIBLE);
        chatLogin.setVisibility(View.INVISIBLE);
        chatPassword.setVisibility(View.INVISIBLE);

        windowManager.addView(chatHead, params);
        windowManager.addView(chatExit, params_exit);
        windowManager.addView(chatName, params_Name);
        windowManager.addView(chatLogin, params_Login);
        windowManager.addView(chatPassword, params_Password);
        windowManager.addView(chatRestart, params_restart);

    }

    /**
     * Places the helpers from the head's measured size. If the head's centre is left of the screen
     * middle, the labels go to its right at x plus width, otherwise to its left. Exit and restart
     * share one spot above the head, which is why only one of them is ever shown. Example: head
     * 100x100 at (10, 800) with width 1080 gives icons at (35, 750), name at (110, 800), login at
     * (110, 850), password at (110, 900).
     */
    private void initPosition(){
        if(params.x < screen_width/2-chatHead.getWidth()/2){
            params_exit.x = params.x + chatHead.getWidth()/4;
            params_exit.y = params.y - chatHead.getHeight()/2;
            windowManager.updateViewLayout(chatExit, params_exit);
            params_restart.x = params.x + chatHead.getWidth()/4;
            params_restart.y = params.y - chatHead.getHeight()/2;
            windowManager.updateViewLayout(chatRestart, params_restart);
            params_Name.x = params.x + chatHead.getWidth();
            params_Name.y = params.y;
            windowManager.updateViewLayout(chatName, params_Name);
            params_Login.x = params.x + chatHead.getWidth();
            params_Login.y = params.y + chatHead.getHeight()/2;
            windowManager.updateViewLayout(chatLogin, params_Login);
            params_Password.x = params.x + chatHead.getWidth();
            params_Password.y = params.y + chatHead.getHeight();
            windowManager.updateViewLayout(chatPassword, params_Password);
        }else{
            params_exit.x = params.x + chatHead.getWidth()/4;
            params_exit.y = params.y - chatHead.getHeight()/2;
            windowManager.updateViewLayout(chatExit, params_exit);
            params_restart.x = params.x + chatHead.getWidth()/4;
            params_restart.y = params.y - chatHead.getHeight()/2;
            windowManager.updateViewLayout(chatRestart, params_restart);
            params_Name.x = params.x - chatHead.getWidth();
            params_Name.y = params.y;
            windowManager.updateViewLayout(chatName, params_Name);
            params_Login.x = params.x - chatHead.getWidth();
            params_Login.y = params.y + chatHead.getHeight()/2;
            windowManager.updateViewLayout(chatLogin, params_Login);
            params_Password.x = params.x - chatHead.getWidth();
            params_Password.y = params.y + chatHead.getHeight();
            windowManager.updateViewLayout(chatPassword, params_Password);
        }
    }

    /**
     * The exit icon stays visible only after a long press chose it.
     */
    void hideHelpers(){
        if(!exit_choisen){
            chatExit.setVisibility(View.INVISIBLE);
        }
        chatRestart.setVisibility(View.INVISIBLE);
        chatName.setVisibility(View.INVISIBLE);
        chatLogin.setVisibility(View.INVISIBLE);
        chatPassword.setVisibility(View.INVISIBLE);
    }

    /**
     * Repositions before showing; the exit icon is hidden because it shares the restart icon's
     * spot.
     */
    void showHelpers(){
        initPosition();
        chatExit.setVisibility(View.INVISIBLE);
        chatRestart.setVisibility(View.VISIBLE);
        chatName.setVisibility(View.VISIBLE);
        chatLogin.setVisibility(View.VISIBLE);
        chatPassword.setVisibility(View.VISIBLE);
    }

    /**
     * Non-empty text becomes the plain-text clip, used as both its label and its content. If the
     * copy throws, a toast shows and the label keeps its caption. Empty text copies nothing and
     * shows the empty message.
     */
    private void sendToClipboard(String text, TextView view){
        if(!text.equals("")){
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(text, text);
                clipboard.setPrimaryClip(clip);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Clipboard error", Toast.LENGTH_SHORT).show();
                return;
            }
            animationExec(view,true);
        }else{
            animationExec(view,false);
        }
    }

    /**
     * Swaps the label to a message at size 20. A one-shot timer then posts to
     * text_animation_handler after 500 ms, which restores the caption from the tag.
     */
    private void animationExec(final TextView view,boolean is_exec){
        preanimatingtext = view.getText().toString();
        // The caption is kept from the label's first tap, so a tap while a message shows does
        // not take that message for the caption.
        if(view.getTag() == null){
            view.setTag(preanimatingtext);
        }
        view.setTextSize(20);
        if(is_exec){
            view.setText(R.string.copyed_service);
        }else{
            view.setText(R.string.empty);
        }
        final Timer animTimer =new Timer();
        animTimer.scheduleAtFixedRate(new TimerTask(){
            public void run()
            {
                // Cancelling on the first tick makes the fixed-rate timer run only once.
                animTimer.cancel();
                text_animation_handler.obtainMessage(0, view).sendToTarget();
            }}, 500,1000);
    }

    /**
     * First half of the head pulse: plays a click, grows the head by 20 px, and after 100 ms
     * view_animation_handler shrinks it back.
     */
    private void viewAnimation(){
        chatHead.playSoundEffect(SoundEffectConstants.CLICK);
        params.height = chatHead.getHeight() + 20;
        params.width = chatHead.getWidth() + 20;
        chatHead.setLayoutParams(params);
        windowManager.updateViewLayout(chatHead, params);

        final Timer animTimer =new Timer();
        animTimer.scheduleAtFixedRate(new TimerTask(){
            public void run()
            {
                animTimer.cancel();
                view_animation_handler.sendEmptyMessage(0);
            }}, 100,1000);

    }

    /**
     * May run many times for one service instance; the views come from onCreate, and each call
     * only replaces the three strings and the helpers' state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //Data to show in chat head

        chatExit.setVisibility(View.INVISIBLE);
        // The array is read as name, login and password, in that order.
        String[] data_array = intent.getStringArrayExtra("data_array");
        // All three empty: nothing to copy, so the helpers stay hidden. Otherwise the pulse and
        // helpers run after 100 ms through animation_delay_handler.
        if(data_array[0].equals("") & data_array[1].equals("") & data_array[2].equals("")) {
            hideHelpers();
            visibility_trigger = false;
        }else{

            final Timer animTimer =new Timer();
            animTimer.scheduleAtFixedRate(new TimerTask(){
                public void run()
                {
                    animTimer.cancel();
                    animation_delay_handler.sendEmptyMessage(0);
                }}, 100,1000);

        }

        try{
            name = data_array[0];
            login = data_array[1];
            password = data_array[2];
        }catch (NullPointerException e){
            e.printStackTrace();
            name = "";
        }

        // START_NOT_STICKY: if the system kills the service, it is not recreated until something
        // starts it again.
        return START_NOT_STICKY;

    }

    @Override
    public void onDestroy() {
        // Removes every overlay view, then saves the head position that onCreate reads back on the
        // next start.
        super.onDestroy();
        if (chatHead != null) {
            windowManager.removeView(chatHead);
        }
        if (chatExit != null) {
            windowManager.removeView(chatExit);
        }
        if (chatName != null) {
            windowManager.removeView(chatName);
        }
        if (chatLogin != null) {
            windowManager.removeView(chatLogin);
        }
        if (chatPassword != null) {
            windowManager.removeView(chatPassword);
        }
        if (chatRestart != null) {
            windowManager.removeView(chatRestart);
        }

        myEditor = myPreferences.edit();
        myEditor.putInt("serviceStartPosition_x", params.x);
        myEditor.putInt("serviceStartPosition_y", params.y);
        myEditor.apply();
    }
}
