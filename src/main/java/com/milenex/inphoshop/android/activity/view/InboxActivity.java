/*
 * Shows the inbox of stored push messages and opens the deal or web page that a message points to.
 * On create and on each new intent, CheckDataInbox reads every message from
 * OutletMessageRepository. It fills in missing outlet names from local deal details or, when
 * online, by downloading the deal detail and saving it. It then shows either the list or the
 * empty-inbox text. Tapping a message or outlet name loads a DealDetail, locally or through
 * GetDealDetailTask, and puts it in the DataCache singleton before starting TabbingDealActivity,
 * which reads it from there. The single pDialog field is shared by every CheckDataInbox run.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.OutletMessage;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealDetailHandler;
import com.milenex.inphoshop.android.storage.DealDetailRepository;
import com.milenex.inphoshop.android.storage.DealOutletRepository;
import com.milenex.inphoshop.android.storage.OutletMessageRepository;
import com.milenex.inphoshop.android.storage.OutletsRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.SizeScaler;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;

public class InboxActivity extends BaseScreenActivity {

    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id goes to the BaseScreenActivity overload of onCreate, so setContentView is
        // not called here.
        super.onCreate(savedInstanceState, R.layout.inbox);
        // The first load runs as soon as the screen is created, so the list is filled without any
        // user action.
        AsynctaskUtils.executeAsyncTaskParallel(new CheckDataInbox());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads the list, so messages stored since the last load appear even when
        // an existing instance is brought to the front.
        AsynctaskUtils.executeAsyncTaskParallel(new CheckDataInbox());
    }

    /**
     * Loads the messages and completes their outlet names in doInBackground, then binds the list
     * and picks the visible views in onPostExecute. The view and list fields are set in
     * doInBackground and read in onPostExecute, so that order is required.
     */
    class CheckDataInbox extends AsyncTask<Void, Void, String> {
        private ArrayList<OutletMessage> listOutletMessage = null;
        private ListView listInbox;
        private Button delMsgBtn;
        private TextView tvNoInbox;

        @Override
        protected void onPostExecute(String result) {
            // The dialog shown in onPreExecute is closed first, whatever the result.
            pDialog.dismiss();

            // "01" comes only from the catch in doInBackground. The alert does not stop the code
            // below, so whatever messages were loaded before the failure are still bound.
            if (result.equals("01")) {
                new AlertDialog.Builder(InboxActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Failed")
                        .setMessage("Failed to get local data")
                        .setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                }).show();
            }

            // The list height comes from SizeScaler on every run, before the adapter is set, so
            // the list keeps the same height whether it is full or empty.
            listInbox.getLayoutParams().height = SizeScaler.getTabbingAllDealHeight();
            // A non-empty list shows the rows and the delete button. A null or empty list hides
            // both and shows only the no-inbox text.
            if (listOutletMessage != null && listOutletMessage.size() > 0) {
                listInbox.setAdapter(new ListAdapter(InboxActivity.this, R.id.listInboxData, listOutletMessage));
                tvNoInbox.setVisibility(View.GONE);
                delMsgBtn.setVisibility(View.VISIBLE);
                listInbox.setVisibility(View.VISIBLE);
            } else {
                // An adapter is still set in the empty case, so the list view drops any rows left
                // over from an earlier load.
                listInbox.setAdapter(new ListAdapter(InboxActivity.this, R.id.listInboxData, listOutletMessage));
                listInbox.setVisibility(View.GONE);
                delMsgBtn.setVisibility(View.GONE);
                tvNoInbox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // One ProgressDialog is created lazily and reused by every later run, for example
            // after a delete or a new intent. Only its message is reset each time.
            if (pDialog == null) {
                pDialog = new ProgressDialog(InboxActivity.this);
            }
            pDialog.setMessage(getString(R.string.initialise_data));
            pDialog.show();
        }

        /**
         * Looks up the merchant name stored for message i's deal id. When one is found it is
         * copied onto the message and written back through updateOutlet, so later loads find it
         * without another lookup. Returns the name as found, which may be null or empty; callers
         * test it with StringHelpers.isNull.
         */
        private String checkOutletName(int i) {
            DealDetailRepository model = new DealDetailRepository(InboxActivity.this);
            model.open();
            String name = model.getMerchantName(listOutletMessage.get(i).GetDealID());
            model.close();
            if (!StringHelpers.isNull(name)) {
                listOutletMessage.get(i).setOutletname(name);
                OutletMessageRepository messageModel = new OutletMessageRepository(InboxActivity.this);
                messageModel.open();
                messageModel.updateOutlet(listOutletMessage.get(i));
                messageModel.close();
            }
            return name;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The views are looked up here rather than in onPreExecute, and onPostExecute relies
            // on these fields being set.
            listInbox = (ListView) findViewById(R.id.listInboxData);
            final OutletMessageRepository model = new OutletMessageRepository(InboxActivity.this);
            model.open();
            // The result replaces the task's list, and it is what the adapter shows after the
            // names below are filled in.
            listOutletMessage = model.getAllOutletMessages();
            delMsgBtn = (Button) findViewById(R.id.deleteInboxDataBtn);
            tvNoInbox = (TextView) findViewById(R.id.inbox_tvNoInbox);

            // The delete button is given a new listener on every run. It wipes the whole message
            // table and starts a fresh CheckDataInbox, which then finds no messages and shows the
            // empty text.
            delMsgBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    model.deleteTable();
                    AsynctaskUtils.executeAsyncTaskParallel(new CheckDataInbox());
                }
            });
            model.close();

            String errCode = "";
            try {
                if (listOutletMessage != null)
                    for (int i = 0; i < listOutletMessage.size(); i++) {
                        // Only messages without an outlet name, with a deal id, and with a deal id
                        // other than "0" are completed. For example, a message with deal id "15"
                        // and no name first tries the local lookup. Only if that returns nothing,
                        // and the device is online, is the deal fetched from the server.
                        if (StringHelpers.isNull(listOutletMessage.get(i).getOutletname()) && !StringHelpers.isNull(listOutletMessage.get(i).GetDealID()) && !listOutletMessage.get(i).GetDealID().equals("0")) {
                            String name = checkOutletName(i);
                            if (StringHelpers.isNull(name)) {
                                // With no connection the message is left without a name for this
                                // run. The next load tries again.
                                if (InternetConnection.checkInternetConnectionOn(InboxActivity.this, 1)) {
                                    String dealID = listOutletMessage.get(i).GetDealID();
                                    String xmlResponse = XMLPost.post(
                                            Config.URL_ROOT + Constants.URL_DETAIL_DEAL,
                                            XMLRequest.dealDetail(dealID));
                                    logger.debug(xmlResponse);

                                    // Parsing and storing are skipped once the activity is
                                    // finishing, but the loop goes on and errCode still ends as
                                    // "00".
                                    if (!isFinishing()) {
                                        DealDetailHandler parserHandler = new DealDetailHandler();
                                        DataParser.parse(parserHandler, xmlResponse);

                                        DealDetailRepository modelDet = new DealDetailRepository(InboxActivity.this);
                                        modelDet.open();
                                        // The deal row is updated if it already exists and
                                        // inserted otherwise, so running this twice for the same
                                        // deal id keeps one stored detail.
                                        if (modelDet.checkDealExist(dealID)) {
                                            modelDet.updateDealDetail(parserHandler.getDealDetail());
                                        } else {
                                            modelDet.addDealDetail(parserHandler.getDealDetail());
                                        }
                                        modelDet.close();

                                        // The downloaded detail also becomes the current DataCache
                                        // deal, replacing whatever was cached before.
                                        DataCache.getInstance().setDetailDeal(parserHandler.getDealDetail());

                                        //save to db
                                        OutletsRepository outletsRepo = new OutletsRepository(InboxActivity.this);
                                        outletsRepo.addDealOutlets(dealID, parserHandler.getDealDetail().getOutletList());

                                        // The second lookup now reads the detail just stored, so
                                        // the message gets the merchant name if the server
                                        // returned one.
                                        checkOutletName(i);
                                    }
                                }
                            }
                        }

                    }
                // "00" is set only when the loop finishes. Any exception jumps to the catch with
                // "01", and the remaining messages keep their missing names until the next load.
                errCode = "00";
            } catch (Exception e) {
                errCode = "01";
                logger.error(e);
            }


            return errCode;
        }
    }


    /**
     * Downloads one deal's detail, given as the first parameter, and stores it the same way
     * CheckDataInbox does. It then opens TabbingDealActivity, which takes the detail from
     * DataCache. The progress dialog comes from ProgressAsyncTask and is dismissed in
     * onPostExecute.
     */
    private class GetDealDetailTask extends ProgressAsyncTask<String, Void, String> {
        String errCode = "";
        String dealId = "";

        public GetDealDetailTask(Context context) {
            super(context);

        }

        @Override
        protected String doInBackground(String... params) {

            String xmlResponse;
            String result;
            try {
                // params[0] must be present. An empty call throws inside the try and ends as
                // result "01".
                dealId = params[0];
                xmlResponse = XMLPost.post(
                        Config.URL_ROOT + Constants.URL_DETAIL_DEAL,
                        XMLRequest.dealDetail(dealId));
                logger.debug(xmlResponse);

                if (!isFinishing()) {
                    DealDetailHandler parserHandler = new DealDetailHandler();
                    DataParser.parse(parserHandler, xmlResponse);

                    DealDetailRepository modelDet = new DealDetailRepository(InboxActivity.this);
                    modelDet.open();
                    // The stored deal is updated or inserted, so DealDetailRepository keeps at
                    // most one row per deal id from this path.
                    if (modelDet.checkDealExist(dealId)) {
                        modelDet.updateDealDetail(parserHandler.getDealDetail());
                    } else {
                        modelDet.addDealDetail(parserHandler.getDealDetail());
                    }
                    modelDet.close();

                    DataCache.getInstance().setDetailDeal(parserHandler.getDealDetail());

                    OutletsRepository outletsRepo = new OutletsRepository(InboxActivity.this);
                    outletsRepo.addDealOutlets(dealId, parserHandler.getDealDetail().getOutletList());
                }
                // "00" is returned even when the activity was finishing and nothing was parsed.
                // onPostExecute then checks isFinishing again and does nothing.
                result = "00";
            } catch (Exception errconnRegister) {
                // errCode becomes "01" only here, together with result "01".
                errCode = "01";
                logger.error("Get Deal Failed", errconnRegister);
                result = "01";
            }


            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            if (!isFinishing()) {
                if (result.equals("00")) {
                    // Because errCode and result are set to "01" together, a result of "00" leads
                    // to the else branch, which opens the deal screen.
                    if (errCode.equals("01")) {
                        logger.error("DealList | errCode = " + errCode);
                        CommonUtils.alertServiceUnavailable(InboxActivity.this);
                    } else {
                        Intent i = new Intent(InboxActivity.this, TabbingDealActivity.class);
                        // The extra "activePage" carries this activity's class name to the deal
                        // screen.
                        i.putExtra("activePage", InboxActivity.this.getClass().getName());
                        startActivity(i);
                    }
                } else {
                    CommonUtils.alertServiceUnavailable(InboxActivity.this);
                }
            }
        }
    }

    /**
     * Binds OutletMessage rows to listview_inbox. Each row's tag and click listener carry the deal
     * id or website that a tap acts on.
     */
    private class ListAdapter extends ArrayAdapter {
        private ArrayList<OutletMessage> listOutletMessage;

        public ListAdapter(Activity context, int textViewResourceId,
                           ArrayList<OutletMessage> objects) {
            super(context, textViewResourceId, objects);
            // The adapter keeps its own reference to the list and reads rows from it by position
            // in getView.
            this.listOutletMessage = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            try {
                // Recycled rows are reused, so every branch below must set or clear each field and
                // listener. Otherwise a row would show the previous message's data.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.listview_inbox, null);
                }
                OutletMessage i = listOutletMessage.get(position);

                // Messages with empty text get a blank row. Their time, name, dot and icon are
                // cleared or hidden in the else branch.
                if (!StringHelpers.isNull(i.getPushMessage())) {
                    TextView msgTime = (TextView) v.findViewById(R.id.msgTime);
                    msgTime.setText(i.getPushMessageTime());

                    final TextView tvMessage = (TextView) v.findViewById(R.id.TextMessage);
                    final TextView tvName = (TextView) v.findViewById(R.id.tvDeal);
                    TextView tvDot = (TextView) v.findViewById(R.id.listview_inbox_dot);

                    tvMessage.setText(i.getPushMessage());

                    // Without an outlet name, the name and the dot separator are hidden together.
                    // A name that is filled in later by CheckDataInbox appears on the next load.
                    if (StringHelpers.isNull(i.getOutletname())) {
                        tvName.setVisibility(View.GONE);
                        tvDot.setVisibility(View.GONE);
                    } else {
                        tvName.setVisibility(View.VISIBLE);
                        tvDot.setVisibility(View.VISIBLE);
                        // The deal id is kept in the view tag and read back on click, so a
                        // recycled view always acts on its current row.
                        tvName.setTag(i.GetDealID());
                        tvName.setText(i.getOutletname());
                        tvName.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Local data is used when the connection check fails or the global
                                // no-internet flag is 1. Only when online with the flag unset is
                                // the detail fetched. A null tag becomes the string "null" through
                                // the concatenation.
                                if (!InternetConnection.checkInternetConnectionOn(InboxActivity.this, 1)) {
                                    actionLocalDetail(v.getTag() + "");
                                } else if (GlobalParameter.NOINTERNET_CONN == 1) {
                                    actionLocalDetail(v.getTag() + "");
                                } else {
                                    actionDealDetail(v.getTag() + "");
                                }
                            }
                        });

                    }

                    // Push type "1" links the message text to its deal and type "2" links it to
                    // its website. Any other type, including null, removes the listener left on a
                    // recycled row.
                    if (!StringHelpers.isNull(i.getPushType()) && i.getPushType().equals("1")) {
                        tvMessage.setTag(i.GetDealID());
                        tvMessage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!InternetConnection.checkInternetConnectionOn(InboxActivity.this, 1)) {
                                    actionLocalDetail(v.getTag() + "");
                                } else if (GlobalParameter.NOINTERNET_CONN == 1) {
                                    actionLocalDetail(v.getTag() + "");
                                } else {
                                    actionDealDetail(v.getTag() + "");
                                }
                            }
                        });
                    } else if (!StringHelpers.isNull(i.getPushType()) && i.getPushType().equals("2")) {
                        tvMessage.setTag(i.getPushWebsite());
                        tvMessage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // An empty website tag makes the tap do nothing. Otherwise the
                                // address is passed to PubWebActivity as "bundleWeb", along with
                                // this class name as "activePage".
                                if (v.getTag() == null || v.getTag().equals("")) {

                                } else {

                                    Intent newIntent = new Intent(InboxActivity.this, PubWebActivity.class);
                                    newIntent.putExtra("activePage", InboxActivity.class.getName());
                                    newIntent.putExtra("bundleWeb", v.getTag().toString());
                                    startActivity(newIntent);
                                }
                            }
                        });

                    } else {
                        tvMessage.setOnClickListener(null);
                    }

                    ImageView ivGCM = (ImageView) v.findViewById(R.id.iv_gcm);
                    // The icon is shown for any message whose type is not empty, whatever that
                    // type's value.
                    if (StringHelpers.isNull(i.getType())) {
                        ivGCM.setVisibility(View.GONE);
                    } else {
                        ivGCM.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((TextView) v.findViewById(R.id.msgTime)).setText("");
                    TextView tvMessage = (TextView) v.findViewById(R.id.TextMessage);
                    tvMessage.setText("");
                    tvMessage.setOnClickListener(null);
                    v.findViewById(R.id.tvDeal).setVisibility(View.GONE);
                    v.findViewById(R.id.listview_inbox_dot).setVisibility(View.GONE);
                    v.findViewById(R.id.iv_gcm).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any error while binding shows the service-unavailable alert and still returns v,
                // which is null if inflation itself failed.
                new AlertDialog.Builder(InboxActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.service_unavail_title)
                        .setMessage(R.string.service_unavail_msg)
                        .setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            dialog.cancel();
                                        } catch (Exception e) {
                                        }
                                    }
                                }).show();
            }
            return v;
        }

        /**
         * Builds the deal screen from storage only. The deal row comes from DealDetailRepository,
         * its outlet ids from DealOutletRepository, and the outlets for those ids from
         * OutletsRepository. The detail is then placed in DataCache for TabbingDealActivity. When
         * the deal id is not stored, NoDetailDealActivity is opened instead. Both repositories are
         * closed on either branch before the new screen starts.
         */
        private void actionLocalDetail(String dealID) {

            DealDetailRepository model = new DealDetailRepository(InboxActivity.this);
            OutletsRepository outletsRepo = new OutletsRepository(InboxActivity.this);
            outletsRepo.open();
            model.open();
            if (model.checkDealExist(dealID)) {
                DealDetail backupDetail = model.getDeal(dealID);

                DealOutletRepository dealOutModel = new DealOutletRepository(InboxActivity.this);
                dealOutModel.open();
                ArrayList<String> listID = dealOutModel.GetOutletIDs(dealID);
                dealOutModel.close();

                // The outlets found for the stored ids replace the detail's outlet list before it
                // is cached.
                ArrayList<Outlet> backup = outletsRepo.getAllOutletsByID(listID);
                backupDetail.setOutletList(backup);

                outletsRepo.close();
                model.close();
                DataCache.getInstance().setDetailDeal(backupDetail);

                Intent i = new Intent(InboxActivity.this,
                        TabbingDealActivity.class);
                i.putExtra("activePage", InboxActivity.this.getClass().getName());
                startActivity(i);

            } else {
                outletsRepo.close();
                model.close();

                Intent i = new Intent(InboxActivity.this,
                        NoDetailDealActivity.class);
                i.putExtra("activePage", InboxActivity.this.getClass().getName());
                startActivity(i);

            }
        }

        /**
         * Connectivity is checked again here. When online, GetDealDetailTask downloads the deal
         * with dealID as its only parameter.
         */
        private void actionDealDetail(String dealID) {
            DealDetailRepository model = new DealDetailRepository(InboxActivity.this);
            OutletsRepository outletsRepo = new OutletsRepository(InboxActivity.this);
            if (InternetConnection.checkInternetConnectionOn(InboxActivity.this, 1)) {
                AsynctaskUtils.executeAsyncTaskParallel(new GetDealDetailTask(InboxActivity.this), dealID);
            } else {
                outletsRepo.open();
                model.open();
                // This offline path reads the deal without first checking that it exists. It takes
                // the outlets from getAllDealOutlet by deal id, not from a list of outlet ids.
                DealDetail backupDetail = model.getDeal(dealID);
                ArrayList<Outlet> backup = outletsRepo.getAllDealOutlet(dealID);
                backupDetail.setOutletList(backup);
                outletsRepo.close();
                model.close();
                DataCache.getInstance().setDetailDeal(backupDetail);

                Intent i = new Intent(InboxActivity.this,
                        TabbingDealActivity.class);
                i.putExtra("activePage", InboxActivity.this.getClass()
                        .getName());
                startActivity(i);
            }
        }

    }
}
