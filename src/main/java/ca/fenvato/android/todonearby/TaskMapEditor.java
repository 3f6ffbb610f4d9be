/*
 * Lets the user place or move a task's map marker, give it a name and an address, and then save,
 * delete, share or search near it through the application object. onCreate reads the task_id
 * extra, where "-1" means add and anything else means edit, picks a starting point, builds the
 * overlay list and wires the buttons. Each later move of the marker, whether by menu, dialog or
 * touch, stores the point in geoPoint_myTask_for_add_or_edit and refreshes the address box by
 * geocoding. Saving reads both text boxes and that stored point, and in edit mode the text-watcher
 * flags decide whether updateTask is called at all.
 */
package ca.fenvato.android.todonearby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.util.Util;
import ca.fenvato.android.todonearby.view.TaskAddressDialogWrapper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TaskMapEditor extends TaskSuperMapActivity {

    /**
     * Holds the task loaded by id in edit mode and stays null in add mode, which is why delete,
     * share and search are only offered when editing.
     */
    private Task myTask_for_add_or_update_or_delete;

    private EditText txt_task_name, txt_task_address;

    /**
     * The raw task_id extra, either "-1" for a new task or a decimal task id that is later parsed
     * with Long.parseLong.
     */
    private String str_myTaskId_for_add_or_edit;

    private MapView mapView;
    
    private MapController mapController;
    
    private List<Overlay> mapView_Overlay_List;
    
    private MyLocationOverlay myLocation_Overlay;
    
    private TaskOverlay myTask_Overlay;
    
    /**
     * Holds the point that is saved with the task. Every marker move writes it through
     * set_geoPoint_MyTask_for_add_or_edit.
     */
    private GeoPoint geoPoint_myTask_for_add_or_edit;

    /**
     * The two pending flags are set by the text watchers and are only read in edit mode.
     * mState_Edit is true exactly when the extra was not "-1".
     */
    private boolean isChangesPending_task_name = false,
                    isChangesPending_task_address = false,
                    mState_Edit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE)
            setContentView(R.layout.task_map_editor_debug);
        else
        	setContentView(R.layout.task_map_editor);
        
        txt_task_name = (EditText) findViewById(R.id.taskname);
        // A missing "task_id" extra makes the cast below yield null, and the equals call that
        // follows then throws a NullPointerException.
        txt_task_address = (EditText) findViewById(R.id.address);
            
        //get the task id the user is about to edit
        Intent intent = getIntent();
        //we either pass the task id or -1 when adding a new location
        str_myTaskId_for_add_or_edit = (String)intent.getExtras().get("task_id");
        
        mapView = (MapView) findViewById(R.id.mapview);
        myLocation_Overlay = new MyLocationOverlay(this, mapView);
        // Enabling the overlay here, before the branch below, lets getMyLocation return a fix if
        // one is already available.
        myLocation_Overlay.enableMyLocation();
        
        if (str_myTaskId_for_add_or_edit.equals("-1")){
            //it is a new location
            GeoPoint currentGeoPoint = myLocation_Overlay.getMyLocation();
            // getMyLocation() is null until the overlay has a fix. In that case the point last
            // stored by setMyMovedLocation is used, and when there is none, the default point.
            if (currentGeoPoint == null){
                //it is probably after user has moved the location
                currentGeoPoint = app_TaskManagerApplication.getMyMovedLocation();
                if (currentGeoPoint == null)
                    currentGeoPoint = Util.OTTAWA_GEO_POINT;
            }else{
                //save it for later use
                geoPoint_myTask_for_add_or_edit = currentGeoPoint;
                // Stores the live fix in the application object so that do_goto_CurruntLocation
                // can fall back to it when the overlay later reports no location.
                app_TaskManagerApplication.setMyCurruntLocation(currentGeoPoint);
            }
            
            geoPoint_myTask_for_add_or_edit = currentGeoPoint;
            
            
            // The reverse lookup runs on a worker thread because Geocoder does network I/O.
            // Without a connection the address box gets an error text instead, which the user must
            // replace before saving.
            if (Util.isNetworkAvailable(this))
                start_setAddressWitGeoPoint_Thread(geoPoint_myTask_for_add_or_edit);
            else{
                txt_task_address.setText(getString(R.string.msg_err_no_address_found));
                Util.toast(this, getString(R.string.msg_err_inet_connection));
            }
            
        }else{
            // Edit mode. The id string must parse as a long, and the text fields are filled before
            // the watchers are attached in setup_ButtonListeners, so this initial fill does not
            // mark any changes as pending.
            mState_Edit = true;
            //find the task that the user is about to edit
            myTask_for_add_or_update_or_delete = app_TaskManagerApplication.getTask(Long.parseLong(str_myTaskId_for_add_or_edit));
        
            txt_task_name.setText(myTask_for_add_or_update_or_delete.getTask_name());
            txt_task_address.setText(myTask_for_add_or_update_or_delete.getTask_address());
            
            //get the geopoint
            geoPoint_myTask_for_add_or_edit = myTask_for_add_or_update_or_delete.getGeoPoint();
            
        }
        
        // The overlay list is live: clearing and adding to it changes what the map draws.
        mapView_Overlay_List = mapView.getOverlays();
        
        // Starts the list from nothing so that only two overlays exist, the device-location layer
        // first and the task marker drawn above it.
        mapView_Overlay_List.clear();
        mapView_Overlay_List.add(myLocation_Overlay);
        
        
        myTask_Overlay = new TaskOverlay(geoPoint_myTask_for_add_or_edit);
        mapView_Overlay_List.add(myTask_Overlay);
        
        mapView.invalidate();
        mapController = mapView.getController();
        // The zoom is applied in the completion callback, so it only happens after the pan to the
        // task point has finished.
        mapController.animateTo(geoPoint_myTask_for_add_or_edit, new Runnable() {
            public void run(){
                mapController.setZoom(TaskMap.MAP_ZOOM_LEVEL_EDITOR);
            }
        });
        
        // Re-stores the same point; the field already holds it from either branch above.
        set_geoPoint_MyTask_for_add_or_edit(geoPoint_myTask_for_add_or_edit); 
        // Called last, so setText calls made earlier in onCreate do not trip the text watchers.
        // The background geocode may still land later and set the address flag.
        setup_ButtonListeners();
    }
    
    @Override 
    protected void onResume() { 
        super.onResume(); 
        // Location and compass updates run only while the activity is in front and are stopped
        // again in onPause.
        myLocation_Overlay.enableMyLocation(); 
        myLocation_Overlay.enableCompass();
    } 
    
    @Override 
    protected void onPause() { 
        super.onPause(); 
        myLocation_Overlay.disableMyLocation(); 
        myLocation_Overlay.disableCompass();
        // Finishing on pause means leaving this screen always ends the editor, and any unsaved
        // text is dropped.
        finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit mode offers save, delete, share and search nearby. Add mode offers only save,
        // because those other actions use myTask_for_add_or_update_or_delete, which is null when
        // adding.
        if (!str_myTaskId_for_add_or_edit.equals("-1")){
        	menu.add(Menu.NONE, 1 , Menu.NONE, R.string.menu_save_task        ).setIcon(R.drawable.menu_save);
        	menu.add(Menu.NONE, TaskMap.MENU_ITEM_DELETE, Menu.NONE, R.string.menu_delete_task).setIcon(R.drawable.menu_delete);
        	menu.add(Menu.NONE, TaskList.MENU_ITEM_SHARE, Menu.NONE, R.string.menu_share_task).setIcon(R.drawable.menu_share);
        	menu.add(Menu.NONE, TaskList.MENU_ITEM_SEARCH_NEARBY, Menu.NONE, R.string.menu_search_nearby).setIcon(R.drawable.menu_search);
        }else{
        	// Id 1 is the save item, and onOptionsItemSelected handles it under case 1.
        	menu.add(Menu.NONE, 1 , Menu.NONE, R.string.menu_save_task).setIcon(R.drawable.menu_save);
        	//disable delete option
            menu.removeItem(TaskMap.MENU_ITEM_DELETE);
        }
	
        // This item also uses id 1, so selecting it follows the same validate-save-finish path as
        // save.
        if (Curruntly_Developping_Ver_1_5_1r11beta.IS_ADDING_NEW_FEATURES_at_DEBUG_MODE)
        	menu.add(Menu.NONE, 1 , Menu.NONE, "Camera").setIcon(R.drawable.menu_camera);
        	
    	menu.add(Menu.NONE, TaskMap.MENU_ITEM_CURRENT_LOCATION, Menu.NONE, R.string.menu_current_location).setIcon(R.drawable.menu_curloc);
        menu.add(Menu.NONE, TaskMap.MENU_ITEM_GOTO_NEW_LOC, Menu.NONE, R.string.menu_new_location).setIcon(R.drawable.menu_go);

        return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case returns true to consume the selection. Unknown ids fall through to
        // return false.
        switch (item.getItemId()) {

        case 1:
            // Validation toasts the first empty field and keeps the editor open.
            if (!isValidated_TaskAddress_filelds()){
                return true;
            }
            do_addd_or_edit_Task();
            finish();
            return true;
        case TaskMap.MENU_ITEM_DELETE:
            start_delete_Dialog(myTask_for_add_or_update_or_delete);
            return true; 
        case TaskList.MENU_ITEM_SHARE:
            final Intent msg = new Intent(android.content.Intent.ACTION_SEND);
            msg.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared text joins the stored name and address, for example "Buy milk @ 12 Main
            // St". It uses the saved task fields, not unsaved edits in the boxes.
            msg.putExtra(Intent.EXTRA_TEXT,
                         myTask_for_add_or_update_or_delete.getTask_name() + " @ " + 
                         myTask_for_add_or_update_or_delete.getTask_address());
            msg.setType("text/plain");
            startActivity(Intent.createChooser(msg, getString(R.string.menu_share_task)));
            return true; 
        case TaskList.MENU_ITEM_SEARCH_NEARBY:
            start_Search_Nearby_Dialog(myTask_for_add_or_update_or_delete);
            return true; 
        case TaskMap.MENU_ITEM_CURRENT_LOCATION:
            do_goto_CurruntLocation();
            return true;
        case TaskMap.MENU_ITEM_GOTO_NEW_LOC:
            start_gotoNewLocation_Dialog();
            return true;
        }
        return false;
    }
    
    
    
    
    private void setup_ButtonListeners(){
        ImageButton zoomInButton = (ImageButton) findViewById(R.id.buttonZoomIn);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Zoom is kept within levels 1 to 21: this button stops at 21 and the zoom-out
                // button stops at 1.
                if (mapView.getZoomLevel() != 21){
                    mapController.setZoom(mapView.getZoomLevel() + 1);
                }
                
            }
        });

        ImageButton addButton = (ImageButton) findViewById(R.id.buttonAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same validate-then-save-then-finish path as the save menu item.
                if (isValidated_TaskAddress_filelds()){
                    do_addd_or_edit_Task();
                    finish();
                }
            }
        });

        ImageButton cur_locButton = (ImageButton) findViewById(R.id.buttonCurLoc);
        cur_locButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                do_goto_CurruntLocation();
            }
        });

        ImageButton gotoButton = (ImageButton) findViewById(R.id.buttonGoTo);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                start_gotoNewLocation_Dialog();
            }
        });
        
        ImageButton zoomOutButton = (ImageButton) findViewById(R.id.buttonZoomOut);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapView.getZoomLevel() != 1){
                    mapController.setZoom(mapView.getZoomLevel() - 1);
                }
            }
        });
        
        txt_task_name.addTextChangedListener(new TextWatcher() {
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change, including a programmatic setText after this listener is attached,
                // marks the name as changed.
                isChangesPending_task_name = true;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        txt_task_address.addTextChangedListener(new TextWatcher() {
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Geocoding results written to the address box also land here. Every marker move
                // therefore sets this flag, which lets a moved point reach updateTask.
                isChangesPending_task_address = true;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    private void do_addd_or_edit_Task(){
        // Both values are trimmed, so a name made only of spaces counts as empty.
        final String strTaskName = txt_task_name.getText().toString().trim();
        final String strTaskAddress = txt_task_address.getText().toString().trim();

        //check string lengths, we don't want the user to add empty titles or description
        if (!strTaskName.equals("") && !strTaskAddress.equals("")){

            if (mState_Edit){
                // With no text change, the update is skipped entirely, including any change to the
                // point. In practice marker moves also rewrite the address text, so the point is
                // still saved.
                if (isChangesPending_task_name || isChangesPending_task_address){
                    //we don't want to acess the database unless it is necessary
                    myTask_for_add_or_update_or_delete.setTask_name(strTaskName);
                    myTask_for_add_or_update_or_delete.setTask_address(strTaskAddress);
                    myTask_for_add_or_update_or_delete.setGeoPoint(get_geoPoint_MyTask_for_add_or_edit());
                    app_TaskManagerApplication.updateTask(myTask_for_add_or_update_or_delete);
                }
            } else {
                //it is a new task. let's add it to the database
                Task new_task = new Task(strTaskName, strTaskAddress, get_geoPoint_MyTask_for_add_or_edit());
                // The new task gets the name, the address and the currently stored marker point.
                app_TaskManagerApplication.addTask(new_task);
            }
        }
        
        
    }

    private void start_delete_Dialog(Task task){
        // The id is copied out so that the dialog callback only needs this long.
        final long taskId = task.getTask_id();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so the user must choose OK or Cancel.
        builder.setIcon(R.drawable.alert_dialog_icon)
               .setTitle(R.string.dialog_delete)
               .setMessage(R.string.dialog_mes_the_task_will_be_deleted)
               .setCancelable(false)
               .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                           // After deleting, the activity closes, because the edited task no
                           // longer exists.
                           do_deleteTask(taskId);
                           finish();
                   }})
               .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }});
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void do_deleteTask(long taskId){
        app_TaskManagerApplication.deleteTask(taskId);
    }

    private void do_goto_CurruntLocation(){
        GeoPoint currentGeoPoint = myLocation_Overlay.getMyLocation();
        
        // Falls back to the fix stored in onCreate. If the device never had a fix on this screen,
        // that value is also null.
        if (currentGeoPoint == null){
            //it is probably after user has moved the location
            currentGeoPoint = app_TaskManagerApplication.getMyCurruntLocation();
        }
        // With no fix now or at startup, there is no current location to go to yet.
        if (currentGeoPoint == null){
            Util.toast(this, getString(R.string.msg_info_gps_waiting_for_location));
            return;
        }
        // Unlike the call in onCreate, this geocoding runs directly on the calling thread. It
        // posts the address text back through runOnUiThread all the same.
        do_setAddressWitGeoPoint_Reverse_Geocode(currentGeoPoint);
        // A null address means the last goto address stored in the application object is left
        // unchanged.
        move_MapCtl_AnimateTo_NewLocation__with__myTask_marker_for_add_or_edit(currentGeoPoint, null);
    }

    private void do_goto_NewLocation(TaskAddressDialogWrapper wrapper){
        
        // The wrapper reads the address from the dialog's text field at the time the Go button is
        // pressed.
        String strAddress = wrapper.getAddress();

        if (strAddress.equals(""))
            Util.toast(this, getString(R.string.msg_err_add_address));
        else {
            GeoPoint geoPoint_for_NewLocation_ = null;
            
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try{
                // Asks for up to five matches but uses only the first. An empty list leaves the
                // point null, and the "no address found" toast follows.
                List<Address> addresses = geocoder.getFromLocationName(strAddress, 5);
                if (addresses.size() > 0) {
                    // Converts degrees to the integer micro-degrees that GeoPoint takes. For
                    // example, 45.4215 × 1000000 gives 45421500, and the cast truncates any
                    // remaining fraction toward zero.
                    geoPoint_for_NewLocation_ = new GeoPoint((int)(addresses.get(0).getLatitude()*1000000),
                                                                 (int)(addresses.get(0).getLongitude()*1000000));                    
                }
            } catch (IOException e){
                // A failed lookup returns early, so neither the marker nor the address box
                // changes.
                Util.toast(this, getString(R.string.msg_err_inet_connection));
                return;
            }

            if (geoPoint_for_NewLocation_ == null)
                Util.toast(this, getString(R.string.msg_err_no_address_found));
            else{
                // The address box gets the text exactly as the user typed it, not the geocoder's
                // formatted address.
                txt_task_address.setText(strAddress);
                move_MapCtl_AnimateTo_NewLocation__with__myTask_marker_for_add_or_edit(geoPoint_for_NewLocation_, strAddress);
            }
        }
    }

    /**
     * The only route for menu and dialog moves. It replaces the marker, pans the map, updates the
     * saved point and remembers the spot in the application object.
     */
    private void move_MapCtl_AnimateTo_NewLocation__with__myTask_marker_for_add_or_edit(GeoPoint newGeoPoint, String newStrAddress){
        // Clearing the list also removes the device-location overlay, so after any move the map
        // shows only the task marker.
        mapView_Overlay_List.clear();
        myTask_Overlay = new TaskOverlay(newGeoPoint);
        mapView_Overlay_List.add(myTask_Overlay);
        mapController.animateTo(newGeoPoint);
        mapView.invalidate();
        set_geoPoint_MyTask_for_add_or_edit(newGeoPoint);
        
        // Recording the moved point lets a later add-mode start use it when no fix is available.
        app_TaskManagerApplication.setMyMovedLocation(newGeoPoint);
        // Only address-based moves pass text, which then pre-fills the next goto dialog.
        if (newStrAddress != null)
            app_TaskManagerApplication.setMyStrGotoAddress(newStrAddress);
    }
    
    private void start_gotoNewLocation_Dialog() {
        View addressDialogView = LayoutInflater.from(this)
        .inflate(R.layout.task_dialog_address, null);
        
        EditText editText = (EditText) addressDialogView.findViewById(R.id.address);
        // Pre-fills the dialog with the last address the user went to.
        if (app_TaskManagerApplication.getMyStrGotoAddress() != null)
            editText.setText(app_TaskManagerApplication.getMyStrGotoAddress());

        final TaskAddressDialogWrapper wrapper = new TaskAddressDialogWrapper(addressDialogView);

        new AlertDialog.Builder(this)
            .setIcon(R.drawable.marker)
            .setTitle(R.string.dialog_title_enter_address)
            .setView(addressDialogView)
            .setPositiveButton(R.string.button_go, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    // do something with valid address...
                    do_goto_NewLocation(wrapper);
                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    
                }
            })
        .show();
    }
    
    private void do_setAddressWitGeoPoint_Reverse_Geocode(GeoPoint geoPoint){
        Geocoder gc = new Geocoder(getBaseContext(), Locale.getDefault());
        String strAddress = "";
        try {
            // GeoPoint stores micro-degrees, so dividing by 1E6 gives degrees; for example,
            // 45421500 / 1E6 = 45.4215. Only one result is requested.
            List<Address> addresse_list = gc.getFromLocation(    (geoPoint.getLatitudeE6()/1E6),
                                                             (geoPoint.getLongitudeE6()/1E6),
                                                             1);
            // With no result the box is set to an empty string, which later validation will
            // reject.
            if (addresse_list.size() > 0){
                Address address = addresse_list.get(0);
                // The loop bound is inclusive because getMaxAddressLineIndex returns the last
                // index. Each line is followed by a space, so the text keeps a trailing space
                // until it is trimmed at save time.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    strAddress +=  address.getAddressLine(i) + " ";
            }
        } catch (IOException e) {
            // On failure the error message itself becomes the address text. It is not empty, so
            // validation lets it through unless the user edits it.
            strAddress = getString(R.string.msg_err_no_address_found);
        }
        // The lookup may run on a worker thread; the field is only set on the UI thread.
        final String strAddressText = strAddress;
        // Posting to the UI thread makes this method usable both from the worker thread and from
        // the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                txt_task_address.setText(strAddressText);
            }
        });
    }
    
    private void start_setAddressWitGeoPoint_Thread(final GeoPoint geoPoint) {
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The geocoder call runs on this thread, and only the address text is posted back.
                do_setAddressWitGeoPoint_Reverse_Geocode(geoPoint);
            }
        });
        // The thread is not kept or joined. Its result only reaches the UI through the post in the
        // geocode method.
        thread.start();
    }
    
    /**
     * Checks the name before the address and stops at the first empty field, so at most one toast
     * is shown.
     */
    private boolean isValidated_TaskAddress_filelds() {
        boolean isValidated = true;

        if (txt_task_name.getText().toString().trim().equals("")) {
            Util.toast(this, getString(R.string.msg_err_add_task));
            isValidated = false;
        } else if (txt_task_address.getText().toString().trim().equals("")) {
            Util.toast(this, getString(R.string.msg_err_add_address));
            isValidated = false;
        }

        return isValidated;
    }
  
    private void start_Search_Nearby_Dialog(final Task task) {
        View addressDialogView = LayoutInflater.from(this)
                                 .inflate(R.layout.task_dialog_address, null);
        final TaskAddressDialogWrapper wrapper = new TaskAddressDialogWrapper(addressDialogView);
        
        new AlertDialog.Builder(this)
             .setIcon(R.drawable.menu_search)
             .setTitle(R.string.dialog_title_search_nearby_e_g_pizza)
             .setView(addressDialogView)
             .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses the saved address of the task, URI-encoded, as the place to search
                        // around.
                        String str_Dest_daddr = Uri.encode(task.getTask_address());
                        String qurey_word = wrapper.getAddress();
                        
                        // An empty search word keeps the user on this screen with a toast and
                        // opens no viewer.
                        if (qurey_word.equalsIgnoreCase("")){
                            Util.toast(TaskMapEditor.this, getString(R.string.msg_err_enter_the_search_word));
                            return;
                        }

                        // Both parts are URI-encoded; for example, "pizza" and "1 Main St" give
                        // q=pizza near 1%20Main%20St. The joining " near " text is left as
                        // written.
                        String str_URL = "http://maps.google.com/maps?q=" + Uri.encode(qurey_word) +
                                         " near " + str_Dest_daddr;
                     
                        // Hands the URL to whatever app handles ACTION_VIEW for it.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                         Uri.parse(str_URL));
                        startActivity(intent);
                 }
             })
             .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                     // Do nothing.
                 }
             })
             .show();
    }

    
    
    
    public GeoPoint get_geoPoint_MyTask_for_add_or_edit() {
        return geoPoint_myTask_for_add_or_edit;
    }

    /**
     * Every marker move writes through this setter, and do_addd_or_edit_Task reads the same field
     * at save time.
     */
    public void set_geoPoint_MyTask_for_add_or_edit(GeoPoint geoPoint) {
        geoPoint_myTask_for_add_or_edit = geoPoint;
    }
    
    /**
     * Draws the task marker bitmap at one point, and on a finger lift moves the marker to the
     * touched spot.
     */
    class TaskOverlay extends Overlay {
        private GeoPoint geoPoint_myTask_for_add_or_edit_;
        private Bitmap bmp;
        private Location location;
        
        public Location getLocation(){
            return location;
        }
        
        public TaskOverlay(GeoPoint geoPoint){
            geoPoint_myTask_for_add_or_edit_ = geoPoint;
            // Decodes the default marker drawable once per overlay; each marker move creates a
            // fresh overlay and decodes it again.
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
        }
        
        /**
         * Same as the other constructor but with a caller-chosen drawable id.
         */
        public TaskOverlay(GeoPoint geoPoint, int marker){
            geoPoint_myTask_for_add_or_edit_ = geoPoint;
            bmp = BitmapFactory.decodeResource(getResources(), marker);
        }
        
        public void setGeoPoint(GeoPoint geoPoint){
            geoPoint_myTask_for_add_or_edit_ = geoPoint;
        }
         
        public boolean draw(Canvas canvas, MapView mapView,
        boolean shadow, long when)
        {
        super.draw(canvas, mapView, shadow);                   
         
        // convert point to pixels
        Point screenPts = new Point();
        // Projects the stored point into screen pixels for the current pan and zoom.
        mapView.getProjection().toPixels(geoPoint_myTask_for_add_or_edit_, screenPts);
         
        //add the marker
        canvas.drawBitmap(bmp, screenPts.x-16, screenPts.y-32, null);         
        // The bitmap's top-left sits 16 px left of and 32 px above the projected point, so for a
        // 32×32 image the point lands at its bottom centre.
        return true;
        }
         
        /**
         * The marker moves only when the finger lifts. A drag ending on the map also moves it.
         */
        public boolean onTouchEvent(MotionEvent event, MapView mapView) 
        {
        // move the task marker to where the finger was lifted
        if (event.getAction() == MotionEvent.ACTION_UP) { 
            // Converts the lift position back into a map point using the current projection.
            GeoPoint return_geoPoint_fromPixels = mapView.getProjection().fromPixels((int)event.getX(), (int) event.getY());
            
            // Calls the outer activity's setter, so the point saved with the task follows the
            // touch.
            set_geoPoint_MyTask_for_add_or_edit(return_geoPoint_fromPixels);
            mapController.animateTo(return_geoPoint_fromPixels);
            
            TaskOverlay taskOverlay = new TaskOverlay(return_geoPoint_fromPixels);
            List<Overlay> listOfOverlays = mapView.getOverlays();
            listOfOverlays.clear();
            // Replaces every overlay, including this one and the location layer, with a single new
            // marker overlay.
            listOfOverlays.add(taskOverlay);
            mapView.invalidate();
            // Runs on the touch-handling thread and then updates the address box, which sets the
            // address-pending flag.
            do_setAddressWitGeoPoint_Reverse_Geocode(return_geoPoint_fromPixels);
            
            // Returning true consumes the lift. Other actions return false and fall through to
            // normal map handling.
            return true;
        } 
        return false;
        }
    }

}
