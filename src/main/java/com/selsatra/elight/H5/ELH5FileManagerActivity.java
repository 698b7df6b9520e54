/*
 * Lists one group's file transfer tasks in a single ListView with two header rows, the downloading
 * tasks above the downloaded ones, and lets the user preview, pause, resume, share or delete them.
 * onCreate copies ELH5FileManager's arrays for the group into two ArrayLists. The activity and the
 * inner FileAdapter share these lists by reference, so the activity changes them and the adapter
 * only redraws. The activity registers as the group's transfer listener and, when onComplete
 * reports success, moves the task from the downloading list to the downloaded one. A long press
 * enters select mode, where taps toggle each task's isChecked flag, the activity and the adapter
 * each keep a selected count, and the bottom bar's delete button removes the checked tasks.
 */
package com.selsatra.elight.H5;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selsatra.elight.R;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.util.AlertUtil;
import com.selsatra.elight.widget.CustomTitleBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ELH5FileManagerActivity extends AppCompatActivity implements View.OnClickListener, ELH5FileManager.FileCallBackHandler {

    private FileAdapter adapter;
    private String group;
    private ListView listView;
    /**
     * These are the same list instances the adapter holds, so any add or remove here shows after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    private List<ELH5FileTaskInfo> downloadingList;
    private List<ELH5FileTaskInfo> downloadedList;
    /**
     * Read from the intent with a default of true. It is forwarded to the preview screen and
     * decides whether the row menu offers a share item.
     */
    private boolean canShare = true;
    /**
     * Tracks whether the title bar's right action currently selects everything or clears
     * everything; selectAll branches on it.
     */
    private boolean isSelecteAll = false;
    /**
     * Activity-side count of checked tasks. onClick(View) uses it to choose between a "select
     * something" prompt and the delete dialog.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The group string keys every ELH5FileManager call in this class, including listener
        // registration and removal.
        group = getIntent().getStringExtra("group");
        canShare = getIntent().getBooleanExtra("canShare", true);
        setContentView(R.layout.activity_wbh5_file_manager);

        listView = findViewById(R.id.wbh5fileactivity_listview);
        listView.setDivider(null);

        // Wrapping in a new ArrayList matters: Arrays.asList returns a fixed-size list, and this
        // code later removes from and inserts into both lists.
        downloadedList = new ArrayList<>(Arrays.asList(ELH5FileManager.getDownloaded(group)));
        downloadingList = new ArrayList<>(Arrays.asList(ELH5FileManager.getDownloading(group)));
        adapter = new FileAdapter(this, downloadedList, downloadingList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);

        CustomTitleBar titleBar = findViewById(R.id.wbh5fileactivity_titleBar);
        titleBar.setTitleText("传输列表");
        // Right text toggles select all, left text leaves select mode, left icon closes the
        // screen.
        titleBar.setRightTextOnClickListener(v -> selectAll());
        titleBar.setLeftTextOnClickListener(v -> hideMenu());
        titleBar.setLeftIconOnClickListener(v -> finish());

        findViewById(R.id.wbh5fileactivity_delete).setOnClickListener(this);

        // Paired with removeFileTransListener in onDestroy, using the same group and the same
        // instance.
        ELH5FileManager.addFileTransListener(group, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ELH5FileManager.removeFileTransListener(group, this);
    }

    /**
     * Called by the adapter on the first long press; shows the cancel and select-all labels and
     * the bottom delete bar.
     */
    private void showMenu() {
        CustomTitleBar titleBar = findViewById(R.id.wbh5fileactivity_titleBar);
        titleBar.setLeftText("取消");
        titleBar.setRightText("全选");
        findViewById(R.id.wbh5fileactivity_bottombar).setVisibility(View.VISIBLE);
    }

    private void hideMenu() {
        CustomTitleBar titleBar = findViewById(R.id.wbh5fileactivity_titleBar);
        // setSelectModel(false) clears every isChecked flag, zeroes the adapter counter and calls
        // selectedCount(0), which rewrites the right label.
        setSelecteAll(false);
        adapter.setSelectModel(false);
        // The blanking must come after setSelectModel. With both lists empty, selectedCount(0)
        // sees 0 >= 0 and sets the "clear all" label, which these lines then wipe.
        titleBar.setLeftText("");
        titleBar.setRightText("");
        findViewById(R.id.wbh5fileactivity_bottombar).setVisibility(View.GONE);
    }

    /**
     * Branches on isSelecteAll. Selecting checks every task in both lists and sets both counters
     * to the total. For example, 2 downloading and 3 downloaded tasks make the delete button show
     * a count of 5.
     */
    private void selectAll() {
        if (!isSelecteAll) {
            for (int i = 0; i < downloadingList.size(); i++) {
                ELH5FileTaskInfo task = downloadingList.get(i);
                task.isChecked = true;
            }
            for (int i = 0; i < downloadedList.size(); i++) {
                ELH5FileTaskInfo task = downloadedList.get(i);
                task.isChecked = true;
            }
            setSelecteAll(true);
            selectedCount(downloadedList.size() + downloadingList.size());
            // keep the adapter's own counter in step with the selection
            adapter.selectCount = downloadedList.size() + downloadingList.size();
        } else {
            for (int i = 0; i < downloadingList.size(); i++) {
                ELH5FileTaskInfo task = downloadingList.get(i);
                task.isChecked = false;
            }
            for (int i = 0; i < downloadedList.size(); i++) {
                ELH5FileTaskInfo task = downloadedList.get(i);
                task.isChecked = false;
            }
            // Clearing also calls selectedCount(0). That flips the title back to "select all"
            // unless both lists are empty, where 0 >= 0 keeps the select-all state.
            selectedCount(0);
            adapter.selectCount = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the flag and swaps the right label to match, so the next title tap does the opposite
     * action.
     */
    public void setSelecteAll(boolean selected) {
        isSelecteAll = selected;
        CustomTitleBar titleBar = findViewById(R.id.wbh5fileactivity_titleBar);
        if (isSelecteAll) {
            titleBar.setRightText("全不选");
        } else {
            titleBar.setRightText("全选");
        }
    }

    /**
     * Refills the list in place with clear and addAll instead of reassigning it, so the adapter's
     * reference to the same list stays current.
     */
    private void refreshDownloading() {
        downloadingList.clear();
        downloadingList.addAll(Arrays.asList(ELH5FileManager.getDownloading(group)));
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates the delete button label and derives the select-all state from count >= total. For
     * example, 4 checked out of 4 sets it true, so the next title tap clears everything.
     */
    private void selectedCount(int count) {
        selectedCount = count;
        ((Button) findViewById(R.id.wbh5fileactivity_delete)).setText("删除(" + count + ")");
        if (count >= downloadedList.size() + downloadingList.size()) {
            setSelecteAll(true);
        } else {
            setSelecteAll(false);
        }
    }

    /**
     * Handles a normal tap outside select mode. A status 1 task opens the preview when its file
     * exists and otherwise offers a redownload. For any other status, 3 pauses the task and every
     * other value resumes it.
     */
    private void onClick(final ELH5FileTaskInfo info) {
        if (info.status == 1) {
            File file = new File(info.path);
            if (file.exists()) {
                // The preview gets the group and task id rather than a path, plus the canShare
                // flag.
                Intent intent = new Intent(ELH5FileManagerActivity.this, ELH5FilePreviewActivity.class);
                intent.putExtra("group", group);
                intent.putExtra("id", info.id);
                intent.putExtra("canShare", canShare);
                startActivity(intent);
            } else {
                // On confirm, the old record is dropped with false as the third argument, the
                // value the delete dialog sends when its checkbox is cleared. The task is then
                // removed from the list and downloaded again with the same url, name and uniqueid,
                // and the downloading list is re-read from the manager so the new task shows up.
                AlertUtil.showSimpleDialog(ELH5FileManagerActivity.this, "文件不存在，是否重新下载？", "确认", "取消", new OnCallback() {
                    @Override
                    public void callback() {
                        ELH5FileManager.remove(group, info.id, false);
                        downloadedList.remove(info);
                        ELH5FileManager.download(group, info.url, info.name, info.uniqueid);
                        refreshDownloading();
                    }
                }, null);
            }
        } else {
            if (info.status == 3) {
                ELH5FileManager.pause(group, info.id);
                // Only redraws here; rows are rebuilt from the task fields, and neither list is
                // changed.
                adapter.notifyDataSetChanged();
            } else {
                ELH5FileManager.resume(group, info.id);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered only on the bottom delete button. With nothing selected it shows a prompt;
     * otherwise it opens the delete dialog in bulk mode by passing null.
     */
    @Override
    public void onClick(View v) {
        if (selectedCount <= 0) {
            new AlertDialog.Builder(ELH5FileManagerActivity.this)
                    .setMessage("请选择需要删除的记录")
                    .setPositiveButton("确定", null)
                    .create().show();
        } else {
            removeTask(null);
        }
    }

    /**
     * Builds the confirm dialog. Its checkbox starts checked and is passed on as the removeFile
     * flag. A null info deletes every checked task; a non-null info deletes only that task.
     * setCancelable(false) leaves only the two buttons to close it.
     */
    private void removeTask(final ELH5FileTaskInfo info) {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText("删除下载记录");
        titleText.setTextSize(20f);
        titleText.setTextColor(Color.BLACK);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setPadding(0, 100, 0, 50);

        final CheckBox removeFileCheck = new CheckBox(this);
        removeFileCheck.setChecked(true);
        removeFileCheck.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        removeFileCheck.setText("同时删除本地文件");
        removeFileCheck.setTextSize(16f);
        rootLayout.addView(removeFileCheck);

        // The custom title view is shown in place of the plain title text passed to setTitle.
        new AlertDialog.Builder(ELH5FileManagerActivity.this)
                .setTitle("删除下载记录")
                .setView(rootLayout)
                .setCustomTitle(titleText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checkbox state is read when the positive button is pressed, not when
                        // the dialog is built, so the user's last toggle counts.
                        if (info == null) {
                            removeTask(removeFileCheck.isChecked());
                        } else {
                            removeTask(info, removeFileCheck.isChecked());
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create().show();
    }

    /**
     * Walks each list backward so remove(i) never shifts an index still to be visited. For
     * example, with tasks 1 and 2 of 3 checked, it removes index 2 and then index 1. A forward
     * walk would skip the item after each removal. hideMenu then leaves select mode.
     */
    private void removeTask(boolean removeFile) {
        for (int i = downloadingList.size() - 1; i >= 0; i--) {
            ELH5FileTaskInfo task = downloadingList.get(i);
            if (task.isChecked) {
                ELH5FileManager.remove(group, task.id, removeFile);
                downloadingList.remove(i);
            }
        }
        for (int i = downloadedList.size() - 1; i >= 0; i--) {
            ELH5FileTaskInfo task = downloadedList.get(i);
            if (task.isChecked) {
                ELH5FileManager.remove(group, task.id, removeFile);
                downloadedList.remove(i);
            }
        }
        hideMenu();
    }

    /**
     * Removes one task from the manager, then deletes the first entry in downloadedList whose id
     * matches. It compares ids rather than object identity and does not leave select mode.
     */
    private void removeTask(ELH5FileTaskInfo info,boolean removeFile){
        ELH5FileManager.remove(group, info.id, removeFile);
        for (int i = downloadedList.size() - 1; i >= 0; i--) {
            if (downloadedList.get(i).id.equals(info.id)) {
                downloadedList.remove(i);
                break;
            }
        }
    }

    /**
     * Overridden so that each finish call, including the title bar's left icon, plays the reverse
     * slide of the one set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The progress arguments are unused; the whole list redraws and each row reads its task fields
     * in getView. runOnUiThread keeps adapter and view work on the main thread.
     */
    @Override
    public void onProgress(final String taskId, long complete, long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * On success, the first matching task moves from downloading to the top of downloaded. The
     * loop breaks right after the removal, so the shifted indices are never visited. On failure
     * the list only redraws.
     */
    @Override
    public void onComplete(final String taskId, final Boolean success, String errorCode, String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    for (int i = 0; i < downloadingList.size(); i++) {
                        ELH5FileTaskInfo task = downloadingList.get(i);
                        if (task.id.equals(taskId)) {
                            downloadingList.remove(i);
                            downloadedList.add(0, task);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Flattens both lists plus two header strings into one row sequence and handles row taps, long
     * presses and the per-row option buttons.
     */
    private class FileAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
        private boolean isSelectModel = false;
        /**
         * Incremented or decremented on each toggle, reset by setSelectModel(false), and
         * overwritten by the activity's selectAll.
         */
        private int selectCount = 0;
        List<ELH5FileTaskInfo> downloadingList;
        List<ELH5FileTaskInfo> downloadedList;
        /**
         * The activity is held weakly, and each use goes through get().
         */
        private final WeakReference<ELH5FileManagerActivity> mContext;

        public FileAdapter(ELH5FileManagerActivity context, List<ELH5FileTaskInfo> downloaded, List<ELH5FileTaskInfo> downloading) {
            this.downloadingList = downloading;
            this.downloadedList = downloaded;
            mContext = new WeakReference<>(context);
        }

        /**
         * Clears every check flag whether select mode is entered or left, but resets the counter
         * only on leaving. The long press enters select mode by setting the field directly, not
         * through this method.
         */
        public void setSelectModel(boolean isModel) {
            this.isSelectModel = isModel;
            for (ELH5FileTaskInfo task : downloadingList) {
                task.isChecked = false;
            }
            for (ELH5FileTaskInfo task : downloadedList) {
                task.isChecked = false;
            }
            if (!isSelectModel) {
                selectCount = 0;
                mContext.get().selectedCount(selectCount);
            }
            notifyDataSetChanged();
        }

        /**
         * Header rows are Strings, so the instanceof checks make taps on them do nothing in both
         * modes.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = getItem(position);
            if (isSelectModel) {
                if (item instanceof ELH5FileTaskInfo) {
                    ELH5FileTaskInfo task = (ELH5FileTaskInfo) item;
                    task.isChecked = !task.isChecked;
                    if (task.isChecked) {
                        selectCount++;
                    } else {
                        selectCount--;
                    }
                    mContext.get().selectedCount(selectCount);
                    notifyDataSetChanged();
                }
            } else {
                if (item instanceof ELH5FileTaskInfo) {
                    ELH5FileTaskInfo task = (ELH5FileTaskInfo) item;
                    mContext.get().onClick(task);
                }
            }
        }

        /**
         * The first long press enters select mode and consumes the event by returning true. In
         * select mode it returns false, leaving the event unconsumed.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isSelectModel) {
                isSelectModel = true;
                mContext.get().showMenu();
                notifyDataSetChanged();
                return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            // The +2 covers the two header rows, which are always present. For example, empty
            // lists still give 2 rows.
            return downloadedList.size() + downloadingList.size() + 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Section headers sit at position 0 and right after the downloading items
        @Override
        public Object getItem(int position) {
            if (position == 0 || position == downloadingList.size() + 1) {
                if (position == 0) {
                    return "正在下载(" + downloadingList.size() + ")";
                } else {
                    return "下载完成(" + downloadedList.size() + ")";
                }
            } else if (position < downloadingList.size() + 1) {
                return downloadingList.get(position - 1);
            } else {
                return downloadedList.get(position - downloadingList.size() - 2);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);

            // Recycled views can be either kind, so each branch checks the convertView's class
            // before reusing it. A header TextView is styled only when it is first created.
            if (item instanceof String) {
                TextView itemText;
                if (convertView != null && convertView instanceof TextView) {
                    itemText = (TextView) convertView;
                } else {
                    itemText = new TextView(mContext.get());
                    itemText.setEnabled(false);
                    itemText.setTextColor(Color.GRAY);
                    itemText.setPadding(20, 40, 10, 10);
                }
                itemText.setText((String) item);
                return itemText;
            } else {
                ELH5FileTaskInfo task = (ELH5FileTaskInfo) item;
                RelativeLayout cellLayout;
                if (convertView != null && convertView instanceof RelativeLayout) {
                    cellLayout = (RelativeLayout) convertView;
                } else {
                    // Inflated with a null parent, then cast to RelativeLayout, which is the type
                    // the reuse check above looks for.
                    cellLayout = (RelativeLayout) LayoutInflater.from(mContext.get()).inflate(R.layout.wbh5_file_cell, null);
                }

                CheckBox boxImage = cellLayout.findViewById(R.id.wbh5filecell_check);
                // Visibility and checked state are set on every bind because recycled rows would
                // otherwise show another task's state.
                boxImage.setVisibility(isSelectModel ? View.VISIBLE : View.GONE);
                boxImage.setChecked(task.isChecked);

                ImageView fileImage = cellLayout.findViewById(R.id.wbh5filecell_icon);
                fileImage.setImageDrawable(ELH5Utils.getFileDrawable(ELH5Utils.getFileType(task.type)));
                fileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                TextView titleText = cellLayout.findViewById(R.id.wbh5filecell_title);
                titleText.setText(task.name);
                TextView subtitleText = cellLayout.findViewById(R.id.wbh5filecell_subtitle);

                ImageButton optionImage = cellLayout.findViewById(R.id.wbh5filecell_button);
                Button optionText = cellLayout.findViewById(R.id.wbh5filecell_option);
                // A status 1 task gets the text button, which opens the action menu; other
                // statuses get the icon button for pause or resume. Each button's tag carries its
                // task for the adapter's onClick.
                if (task.status == 1) {
                    optionImage.setVisibility(View.GONE);
                    optionText.setVisibility(View.VISIBLE);
                    optionText.setOnClickListener(this);
                    optionText.setTag(task);
                } else {
                    optionImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    optionImage.setVisibility(View.VISIBLE);
                    optionText.setVisibility(View.GONE);
                    if (task.status == 3) {
                        optionImage.setImageResource(R.drawable.file_pause);
                    } else {
                        optionImage.setImageResource(R.drawable.file_start);
                    }
                    optionImage.setTag(task);
                    optionImage.setOnClickListener(this);
                }

                // Hidden by default on each bind so a recycled row doesn't keep an old bar; only
                // status 3 shows it.
                View view = cellLayout.findViewById(R.id.wbh5filecell_progress);
                view.setVisibility(View.GONE);

                if (task.status == 1) {
                    // Status 1 rows show the creation time to the minute and the size; the other
                    // statuses show complete/size and a status text.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String time = format.format(new Date(task.createTime));
                    subtitleText.setText(time + "    " + ELH5Utils.getSizeString(task.size));
                } else {
                    String status;
                    if (task.status == 3) {
                        status = ELH5Utils.getSizeString(task.speed);
                        view.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams para = view.getLayoutParams();
                        float progress = 0f;
                        // The fraction is guarded against a zero size, and the bar width is
                        // fraction × list width. For example, 25 of 100 bytes on a 1080 px list
                        // gives 270 px. The height comes from measuring the cell with unspecified
                        // specs.
                        if (task.size > 0) {
                            progress = (float) task.complete / task.size;
                        }
                        cellLayout.measure(0, 0);
                        Log.e("aaaa", progress + "/" + (int) (progress * listView.getWidth()));
                        para.width = (int) (progress * listView.getWidth());
                        para.height = cellLayout.getMeasuredHeight();
                        view.setLayoutParams(para);
                    } else if (task.status == 2) {
                        status = "下载中断";
                    } else {
                        status = "暂停下载";
                    }
                    subtitleText.setText(ELH5Utils.getSizeString(task.complete) + "/" + ELH5Utils.getSizeString(task.size) + "    " + status);
                }
                return cellLayout;
            }
        }

        /**
         * Dispatches by view class: an ImageButton pauses or resumes the task like the activity's
         * onClick, and a Button opens the action menu.
         */
        @Override
        public void onClick(View v) {
            if (v instanceof ImageButton) {
                ELH5FileTaskInfo task = (ELH5FileTaskInfo) ((ImageButton) v).getTag();
                if (task.status == 3) {
                    ELH5FileManager.pause(group, task.id);
                } else {
                    ELH5FileManager.resume(group, task.id);
                }
                adapter.notifyDataSetChanged();
            } else if (v instanceof Button) {
                final ELH5FileTaskInfo info = (ELH5FileTaskInfo) ((Button) v).getTag();
                if (info.status == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                    // The menu has 4 items with sharing and 3 without, so index 2 is share in one
                    // case and remove in the other; itemsCount decides which. Index 3 exists only
                    // in the 4-item menu.
                    String[] itemString = canShare ? new String[]{"预览", "其他应用打开", "分享到", "移除"} : new String[]{"预览", "其他应用打开", "移除"};
                    final int itemsCount = itemString.length;
                    builder.setItems(itemString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Goes through the activity's onClick, which for status 1
                                    // opens the preview or offers a redownload.
                                    mContext.get().onClick(info);
                                    break;
                                case 1:
                                    // If opening throws ActivityNotFoundException, a toast is
                                    // shown instead of crashing.
                                    try {
                                        ELH5Utils.openFile(mContext.get(), info.path, info.type);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(mContext.get(), "不能打开此类型文件，请下载相关软件后重试。", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                case 2:
                                    if (itemsCount > 3) {
                                        ELH5Utils.shareFile(mContext.get(), info.path, info.type);
                                    } else {
                                        mContext.get().removeTask(info);
                                    }
                                    break;
                                case 3:
                                    mContext.get().removeTask(info);
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
            }
        }
    }
}
