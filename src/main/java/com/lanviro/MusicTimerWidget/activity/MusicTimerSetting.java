/*
 * Shows the app's settings in a dialog. onCreate loads stored values from the "checkSetting" and
 * "sensorNum2" preferences into fields, wires two check boxes and two clickable rows in an
 * inflated layout, and opens the settings dialog. Check box changes only change fields until OK
 * writes every field back, broadcasts a widget update, starts MusicAppService when checkSetting is
 * true, and finishes. The colour row opens a second dialog whose OK saves colorType at once. The
 * music app row hands off to ProgressActivity, and onResume reads back the chosen name.
 */
package com.lanviro.MusicTimerWidget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.data.AppInfo;
import com.lanviro.MusicTimerWidget.service.MusicAppService;

import java.util.ArrayList;
import java.util.List;

public class MusicTimerSetting extends Activity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Colour types double as indexes into BUTTON_COLOR and as positions in
     * R.array.select_button_color, so all three must keep the same order from 0 to 8.
     */
    public static final int WHITE = 0;
    public static final int BLACK = 1;
    public static final int YELLOW = 2;
    public static final int PINK = 3;
    public static final int BLUE = 4;
    public static final int SKY = 5;
    public static final int GREEN = 6;
    public static final int RED = 7;
    public static final int PURPLE = 8;
    // text colour for each button colour type
    public static int[] BUTTON_COLOR = new int[] {
        Color.WHITE,//"WHITE", 0
        Color.BLACK,//"BLACK" 1
        Color.YELLOW,//"YELLOW", 2
        0xffff1493,//"PINK", 3
        0xff0000cc,//"BLUE", 4 
        Color.CYAN,//"SKY", 5
        0xff2bff00,//"GREEN", 6
        Color.RED,//"RED", 7
        0xff571ca1};//"PURPLE" 8
    
    /**
     * Player type ids are stored as appType. The values jump from 13 to 20 for MIXZING, and
     * nothing in this class uses them as array positions.
     */
    public static final int DEFAULT = 0;
    public static final int MELON = 1;
    public static final int BUGS = 2;
    public static final int MNET =3;
    public static final int SORIBADA = 4;
    public static final int PLAYERPRO = 5;
    public static final int FLIP = 6;
    public static final int WINAMP = 7;
    public static final int NAVER = 8;
    public static final int CLOUD = 9;
    public static final int GENIE = 10;
    public static final int SAYCAST = 11;
    public static final int MYMUSICON = 12;
    public static final int UBERMUSIC = 13;
    public static final int MIXZING  = 20;

    /**
     * TOGGLE, NEXT, PREVIOUS, PAUSE and MUSIC_CLASS each hold five entries that line up by player,
     * going by their strings and comments. A player added to one array belongs at the same
     * position in all five.
     */
    public static final String[] TOGGLE_ACTION_ARRAY = { 
        "com.android.music.musicservicecommand", 
        "com.iloen.melon.intent.action.playservicepause",
        "com.soribada.android.widget.PAUSE", 
        "com.nullsoft.winamp.musicservicecommand.togglepause",
        "jp.tom016.flipf.ACTION_PLAY_TOGGLE.free"
        };

    public static final String[] NEXT_ACTION_ARRAY = { 
        "com.android.music.musicservicecommand.next",
        "com.iloen.melon.intent.action.playservicenext", 
        "com.soribada.android.widget.NEXT",
        "com.nullsoft.winamp.musicservicecommand.next",
        "jp.tom016.flipf.ACTION_MOVE_TO_NEXT.free"
        };

    public static final String[] PREVIOUS_ACTION_ARRAY = { 
        "com.android.music.musicservicecommand.previous",
        "com.iloen.melon.intent.action.playserviceprev", 
        "com.soribada.android.widget.PREV",
        "com.nullsoft.winamp.musicservicecommand.previous",
        "jp.tom016.flipf.ACTION_MOVE_TO_PREV.free"
        };

    /**
     * At every position except 3, the pause action is the same string as the toggle action at that
     * position.
     */
    public static final String[] PAUSE_ACTION_ARRAY = { 
        "com.android.music.musicservicecommand",
        "com.iloen.melon.intent.action.playservicepause",
        "com.soribada.android.widget.PAUSE",
        "com.nullsoft.winamp.musicservicecommand.pause",
        "jp.tom016.flipf.ACTION_PLAY_TOGGLE.free"
        };

    public static final String[] MUSIC_CLASS = { 
        "com.sec.android.app.music",//galaxys
        "com.iloen.melon",//melon
        "com.soribada.android",//soribada
        "com.nullsoft.winamp",//winamp
        "jp.tom016.flipf",//flip mobile
    };
    
    /**
     * These two players have single constants and no place in the five parallel arrays.
     */
    public static final String MIX_PREVIOUS_ACTION = "com.mixzing.music.prev";
    public static final String MIX_NEXT_ACTION = "com.mixzing.music.next";
    public static final String MIX_TOGGLE_PAUSE_ACTION = "com.mixzing.music.togglepause";
    public static final String MIRAC_PREVIOUS_ACTION = "com.pantech.app.music.lgu.musicservicecommand.previous";
    public static final String MIRAC_NEXT_ACTION = "com.pantech.app.music.lgu.musicservicecommand.next";
    public static final String MIRAC_PAUSE_ACTION = "com.pantech.app.music.lgu.musicservicecommand.pause";
    
    public static int DEFAULT_SENSOR = 3500;
    
    /**
     * widgetButtonColorUpdate broadcasts this action after the OK of either dialog.
     */
    public static final String WIDGET_UPDATE = "com.lanviro.MusicTimerWidget.widget_update";
    
    /**
     * onCreateDialog builds only SETTING_DIALOG and COLOR_DIALOG. For APP_DIALOG it returns null.
     */
    public static int SETTING_DIALOG = 0;
    public static int APP_DIALOG = 1;
    public static int COLOR_DIALOG = 2;
    
    private TextView colorButton;
    private CheckBox transparentCheckBox;
    private CheckBox endPopupCheckbox;
    private LinearLayout musicButton;
    private TextView musicAppName;
    
    private LayoutInflater layoutInflater;
    private LinearLayout linearLayout;
    
    private ArrayList<AppInfo> musicAppslist = new ArrayList<AppInfo>();
    private List<ResolveInfo> mPlayerList = null;
    private Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    private ListView appListView = null;
    private ListAdapter listAdapter;
    static final int ICON_SIZE = 50;

    /**
     * onCreate replaces these starting values with stored ones whose fallbacks differ. For
     * example, isSettingChecked starts true here but loads false when nothing is stored.
     */
    private boolean isSettingChecked = true;
    private boolean isBacklightChecked = true;
    private boolean isTransparentChecked = false;
    private boolean isHeadsetChecked = false;
    private boolean isTTSChecked = false;
    private boolean isEndPopupChecked = false;
    private String appNameString;
    private int sensorNum2;
    /**
     * appType is loaded but never written in this class. The settings OK leaves its stored value
     * in place because the editor only puts the keys it lists.
     */
    private int appType = DEFAULT;
    private int colorType = WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inflated layout becomes the settings dialog's view, so its child views are looked up
        // through linearLayout rather than the activity.
        layoutInflater = getLayoutInflater();
        linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.setting_dialog,null);
        SharedPreferences settings = getSharedPreferences("checkSetting", MODE_PRIVATE);
        // headset, TTS, backlight, checkSetting and sensorNum2 have no control on this screen, but
        // OK writes them all back. They must be loaded here, or OK would overwrite them with the
        // field values.
        isSettingChecked = settings.getBoolean("checkSetting", false);
        // With nothing stored, transparent and endpopup fall back to true and the other booleans
        // fall back to false.
        isTransparentChecked = settings.getBoolean("transparent", true);
        isHeadsetChecked = settings.getBoolean("headset", false);
        isTTSChecked = settings.getBoolean("TTS", false);
        isBacklightChecked = settings.getBoolean("backlight", false);
        isEndPopupChecked = settings.getBoolean("endpopup", true);
        appType = settings.getInt("appType", DEFAULT);
        colorType = settings.getInt("colorType", WHITE);
        // The fallback is the field itself, which is still 0 at this point. So with nothing stored
        // sensorNum2 becomes 0, and pressing OK then saves 0.
        sensorNum2 = getSharedPreferences("sensorNum2", MODE_PRIVATE).getInt("sensorNum2", sensorNum2);

        // Each box is checked before its listener is attached, so loading the stored state does
        // not call onCheckedChanged.
        transparentCheckBox = (CheckBox) linearLayout.findViewById(R.id.transparent_checkBox);
        transparentCheckBox.setChecked(isTransparentChecked);
        transparentCheckBox.setOnCheckedChangeListener(this);

        endPopupCheckbox = (CheckBox) linearLayout.findViewById(R.id.endpopup_checkBox);
        endPopupCheckbox.setChecked(isEndPopupChecked);
        endPopupCheckbox.setOnCheckedChangeListener(this);

        musicButton = (LinearLayout) linearLayout.findViewById(R.id.select_music_app);
        musicButton.setOnClickListener(this);

        musicAppName = (TextView) linearLayout.findViewById(R.id.music_app_name);
         
        colorButton = (TextView) linearLayout.findViewById(R.id.select_button_color);
        colorButton.setOnClickListener(this);
        //Button Color update~~~
        buttonColorUpdate();
      
        // The first showDialog for an id calls onCreateDialog, and later calls for that id reuse
        // the same Dialog. The button handlers read the fields only when clicked, so they always
        // see current values.
        showDialog(SETTING_DIALOG);
        
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.d("MusicTimer", "MusicTimer onResume~~~` ");
        // The same "checkSetting" file holds appName next to the flags, colorType and appType.
        SharedPreferences settings = getSharedPreferences("checkSetting", MODE_PRIVATE);
        // Read on every resume, so the name is refreshed when the activity comes back to the front
        // after ProgressActivity; with nothing stored it shows the default label.
        appNameString = settings.getString("appName", getString(R.string.default_music));
        // onResume always follows onCreate, so musicAppName has already been looked up here.
        musicAppName.setText(appNameString);
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        if (id == SETTING_DIALOG) {
            dialog = new AlertDialog.Builder(MusicTimerSetting.this).setIcon(
                    R.drawable.icon)
                    .setTitle(R.string.setting)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Only the six boolean keys are put. colorType and appType
                                    // keep whatever was stored earlier.
                                    SharedPreferences settings = getSharedPreferences("checkSetting", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("checkSetting", isSettingChecked);
                                    editor.putBoolean("transparent", isTransparentChecked);
                                    editor.putBoolean("headset", isHeadsetChecked);
                                    editor.putBoolean("TTS", isTTSChecked);
                                    editor.putBoolean("backlight", isBacklightChecked);
                                    editor.putBoolean("endpopup", isEndPopupChecked);
                                    editor.commit();
                                    
                                    // sensorNum2 lives in its own preferences file, also named
                                    // "sensorNum2".
                                    SharedPreferences sensor = getSharedPreferences(
                                            "sensorNum2", MODE_PRIVATE);
                                    SharedPreferences.Editor sensorEditor = sensor
                                            .edit();
                                    sensorEditor.putInt("sensorNum2", sensorNum2);
                                    sensorEditor.commit();

                                    // This broadcast comes after both commits, which write
                                    // synchronously, so any receiver that reads the preferences
                                    // gets the new values.
                                    widgetButtonColorUpdate();
                                    
                                    // The service is started only when checkSetting is true, and
                                    // nothing in this class stops it.
                                    if (isSettingChecked) {
                                        Intent intent = new Intent(MusicTimerSetting.this, MusicAppService.class);
                                        startService(intent);
                                    }
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Cancel writes nothing, so check box changes are lost. A
                                    // colour already saved by the colour dialog's OK stays saved.
                                    finish();
                                }
                            })
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    boolean returnValue = false;
                                    // Back behaves like Cancel: it finishes without saving.
                                    // Returning true consumes the key so the dialog does not
                                    // handle it as well; other keys return false and pass through.
                                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                                        finish();
                                        returnValue = true;
                                    }
                                    
                                    
                                    return returnValue;
                                }
                            })
                            .setView(linearLayout).create();
        } else if (id == COLOR_DIALOG) {
            dialog = new AlertDialog.Builder(MusicTimerSetting.this).setIcon(
                    R.drawable.icon)
                    .setTitle(R.string.select_button_color)
                    .setSingleChoiceItems(R.array.select_button_color, colorType, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int type) {
                            // A click only changes the field; nothing is stored until this
                            // dialog's OK.
                            colorType = type;
                            Log.d("MusicTimer", "colorType " + colorType);
                            
                        }
                    })
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    SharedPreferences settings = getSharedPreferences("checkSetting", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    // The colour is saved right away, whether or not the settings
                                    // dialog is later confirmed.
                                    editor.putInt("colorType", colorType);
                                    editor.commit();
                                    // The row is refreshed before the broadcast, so the colour
                                    // shown here and the saved colour already match when the
                                    // widget update goes out.
                                    buttonColorUpdate();
                                    widgetButtonColorUpdate();
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel writes nothing, but colorType keeps any choice clicked
                                // meanwhile. It is saved only if this dialog's OK is pressed
                                // later.
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            })
                    .create();
        }
        return dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both boxes are compared with the fields set in onCreate. Any other button leaves the
        // flags unchanged, and each flag simply takes isChecked.
        if (buttonView.equals(transparentCheckBox)) {
            if (isChecked) {
                isTransparentChecked = true;
            } else {
                isTransparentChecked = false;
            }
        } else if (buttonView.equals(endPopupCheckbox)) {
            if (isChecked) {
                isEndPopupChecked = true;
            } else {
                isEndPopupChecked = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // These are identity checks against the two views registered with this listener in
        // onCreate.
        if(v == musicButton) {
            // ProgressActivity opens on top. When it closes, onResume runs again and shows the
            // newly stored app name.
            Intent intent = new Intent(this, ProgressActivity.class);
            startActivity(intent);
        } else if (v == colorButton) {
            showDialog(COLOR_DIALOG);
        }
    }
    
    private void widgetButtonColorUpdate() {
        // This is an implicit broadcast with only the action set, so any receiver registered for
        // WIDGET_UPDATE gets it.
        Intent updateIntent = new Intent(WIDGET_UPDATE);
        sendBroadcast(updateIntent);
    }
    
    /**
     * colorType indexes BUTTON_COLOR directly, so a stored value outside 0..8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void buttonColorUpdate() {
        // The text colour comes straight from the array. For example, colorType 3 gives
        // 0xffff1493.
        colorButton.setTextColor(BUTTON_COLOR[colorType]);
        // The background is reset first because only BLACK sets its own background below. This
        // clears a dark background left over from an earlier BLACK.
        colorButton.setBackgroundColor(Color.TRANSPARENT);
        // Each type gets its own play icon on the left. For example, colorType 1 gives Color.BLACK
        // text on a 0xff333333 background with the _b icon, so the black text stays readable.
        if(colorType == WHITE) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play, 0, 0, 0);
        } else if (colorType == BLACK) {
            colorButton.setBackgroundColor(0xff333333);
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play_b, 0, 0, 0);
        } else if(colorType == YELLOW) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play_y, 0, 0, 0);
        } else if(colorType == PINK) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play_p, 0, 0, 0);
        }
        else if(colorType == BLUE) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play_l, 0, 0, 0);
        }
        else if(colorType == SKY) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play_s, 0, 0, 0);
        }
        else if(colorType == GREEN) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play_g, 0, 0, 0);
        }
        
        else if(colorType == RED) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play_r, 0, 0, 0);
        }
        else if (colorType == PURPLE) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appwidget_music_play_u, 0, 0, 0);
        }
    }
    
    
}
