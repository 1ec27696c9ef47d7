/*
 * Collects analytics data from the host app and uploads it to configured servers over HTTP POST on
 * background HandlerThreads. getInstance keeps one manager per application context. enqueueEvent
 * stores each event in the shared EventQueue and decides whether to post a flush message now or
 * after a delay. The message worker thread then runs flushEvents, which polls events by uuid,
 * sends them, and removes or releases them. Heartbeats and a geolocation lookup by IP run on their
 * own threads and reschedule themselves. Settings and results live in the StatisticSdk singleton,
 * which the IP lookup also writes into.
 */
package com.quatatec.statistic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.quatatec.statistic.ResponseException;
import com.quatatec.statistic.UploadException;
import com.quatatec.statistic.util.ConfigHolder;
import com.quatatec.statistic.util.NetUtils2;

class MessagesManager {
    /**
     * Keyed by application context, so calls from different activities of one app share a single
     * manager.
     */
    private final static Map<Context, MessagesManager> instances = new HashMap<Context, MessagesManager>();
    private Context context;

    private MessageWorker messageWorker;
    private HeartbeatWorker heartbeatWorker;
    private IpWorker ipWorker;
    /**
     * Static, so each getInstance call overwrites it for every manager, not just the one returned.
     */
    private static int flushMode ;
    /**
     * Fixed at construction; later getInstance calls with a different queue do not replace it.
     */
    private final EventQueue eventQueue;
    /**
     * Each worker starts its HandlerThread here, so building a manager starts three background
     * threads.
     */
    private MessagesManager(Context context,EventQueue eventQueue) {
        this.context = context;
        this.eventQueue=eventQueue;
        messageWorker = new MessageWorker();
        heartbeatWorker = new HeartbeatWorker();
        ipWorker = new IpWorker();
    }
    /**
     * Holds the instances lock across lookup and insert so two threads cannot create two managers
     * for one context. On a repeat call the eventQueue argument is ignored and the existing
     * manager is returned.
     */
    public static MessagesManager getInstance(final Context context, EventQueue eventQueue,int sendType) {
        synchronized (instances) {
            Context appContext = context.getApplicationContext();
            flushMode = sendType;
            MessagesManager manager = null;
            if (!instances.containsKey(appContext)) {
                manager = new MessagesManager(appContext,eventQueue);
                instances.put(appContext, manager);
            } else {
                manager = instances.get(appContext);
            }
            return manager;
        }
    }
    /**
     * Stores the event, then chooses when to flush: at once in timely mode or when addEvent
     * returns -2; at once when the result exceeds getWaitCount; at once for start and end events;
     * otherwise after getSendInterval. Any exception is only logged.
     */
    public void enqueueEvent(String event ,JSONObject message) {
        try {
            // Read before adding so the whole decision below uses one snapshot of the timely
            // setting.
            boolean timely = StatisticSdk.getInstance().isTimelyReport();
            int result = eventQueue.addEvent(message);
            // A negative result is only logged, and scheduling still goes ahead so events already
            // queued can be sent.
            if(result  < 0){
                Logger.info("QuataTec.Message","Failed to enqueue the event: " + message);
            }
            Message msg = Message.obtain();
            msg.what = MSG_FLUSH_EVENTS;
            // Skipped when a flush message is already pending, so a burst of timely events causes
            // only one queued flush.
            if(timely || result == -2){ // Send now
                if(!messageWorker.handler.hasMessages(MSG_FLUSH_EVENTS)) {
                    messageWorker.post(msg);
                }
            }else if(result > StatisticSdk.getInstance(context).getWaitCount()){//Batch send
                // post does not deduplicate, so each event over the threshold adds a flush; for
                // example, a wait count of 50 and a result of 51 posts immediately.
                messageWorker.post(msg);
            }else{
                // App start and end events are flushed at once rather than waiting for the send
                // interval.
                if ("cold_start".equals(event) || "hot_start".equals(event) ||
                        "app_end".equals(event)) {
                    messageWorker.post(msg);
                } else {
                    // postDelayed does nothing if any flush is already pending, so the first
                    // delayed event sets the timer and later ones join that flush.
                    messageWorker.postDelayed(msg, StatisticSdk.getInstance(context).getSendInterval());
                }

            }
        } catch (Exception e) {
            Logger.info("QuataTec.Message","enqueueEventMessage error:" + e);
        }
    }
    /**
     * A delay of 0 runs the lookup as soon as the IP thread is free; a lookup already pending is
     * not queued twice.
     */
    void fetchIpInfo(){
        ipWorker.schedule(0);
    }
    void cancelIpInfo(){
        ipWorker.cancel();
    }
    /**
     * The first heartbeat is sent one interval from now, not immediately.
     */
    void startHeartbeat(){
        heartbeatWorker.schedule(StatisticSdk.getInstance().getHeartbeatInterval());
    }
    void stopHeartbeat(){
        heartbeatWorker.cancel();
    }
    /**
     * Runs the lookup by IP on its own thread so a slow request never holds up event flushing.
     */
    class IpWorker{
        private final Object lock = new Object();
        private IpHandler handler;

        private IpWorker(){
            // The second argument is the thread priority passed to the HandlerThread.
            final HandlerThread thread = new HandlerThread("com.quatatec.statistic.MessagesManager.IPWorker", 5);
            thread.start();
            handler = new IpHandler(thread.getLooper());
        }

        /**
         * The lock plus the hasMessages check keep at most one pending lookup message in the
         * queue.
         */
        void schedule(long delay){
            synchronized (lock){
                if (!handler.hasMessages(MSG_IP)) {
                    Message message = Message.obtain();
                    message.what = MSG_IP;
                    handler.sendMessageDelayed(message,delay);
                }
            }
        }

        public void cancel() {
            handler.removeMessages(MSG_IP);
        }

        class IpHandler extends Handler {
            /**
             * Set on the first failure and never cleared, so across the life of this handler the
             * lookup is retried at most once.
             */
            boolean retried;
            IpHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg)
            {
                try {
                    if (msg.what == MSG_IP) {
                        // Only the main process performs the lookup; in other processes the
                        // message is consumed and does nothing.
                        if (!StatisticSdk.mainProcess) {
                            return;
                        }
                        if (!NetUtils2.isNetworkAvailable(context)) {
                            return;
                        }
                        // The result arrives through the callback; handleMessage returns without
                        // waiting for it.
                        HttpRequester.request("http://ip.taobao.com/service/getIpInfo.php?ip=myip",new HttpRequester.HttpCallback(){
                            @Override
                            public void onResponse(JSONObject result) {
                                Logger.debug("QuataTec.Message",result.toString());
                                try{
                                    final int code = result.optInt("code");
                                    // A code of 0 means success here; any other code takes the
                                    // retry branch below.
                                    if (code == 0) {
                                        JSONObject data = result.optJSONObject("data");
                                        String ip = data.optString("ip");
                                        String country = data.optString("country");
                                        String province = data.optString("region");
                                        String city = data.optString("city");
                                        String provinceId = data.optString("region_id");
                                        String cityId = data.optString("city_id");
                                        // Each field is written only when non-empty, so a partial
                                        // answer keeps earlier values for the missing fields.
                                        if(!TextUtils.isEmpty(ip)) {
                                            StatisticSdk.getInstance().clientIp = ip;
                                        }
                                        // Country, province and city also go to ConfigHolder,
                                        // while IP and the two ids are kept only on the
                                        // StatisticSdk instance.
                                        if(!TextUtils.isEmpty(country)) {
                                            StatisticSdk.getInstance().country = country;
                                            ConfigHolder.getInstance().setCountry(country);
                                        }
                                        if(!TextUtils.isEmpty(province)) {
                                            StatisticSdk.getInstance().province = province;
                                            ConfigHolder.getInstance().setProvince(province);
                                        }
                                        if(!TextUtils.isEmpty(provinceId)) {
                                            StatisticSdk.getInstance().provinceId = provinceId;
                                        }
                                        if(!TextUtils.isEmpty(city)) {
                                            StatisticSdk.getInstance().city = city;
                                            ConfigHolder.getInstance().setCity(city);
                                        }
                                        if(!TextUtils.isEmpty(cityId)) {
                                            StatisticSdk.getInstance().cityId = cityId;
                                        }
                                    } else if (!retried) {
                                        // The retry waits one session interval; schedule will not
                                        // add it if a lookup is already pending.
                                        retried = true;
                                        getIpWorker().schedule(StatisticSdk.getInstance().getSessionInterval());
                                    }
                                }catch(Exception e){e.printStackTrace();}
                            }
                            @Override
                            void onFailure(){
                                // A transport failure takes the same single retry as a non-zero
                                // code.
                                if (!retried) {
                                    retried = true;
                                    getIpWorker().schedule(StatisticSdk.getInstance().getSessionInterval());
                                }
                            }
                        });
                    }
                } catch (RuntimeException e) {
                }
            }

            /**
             * Lets the anonymous callback reach the enclosing worker, since plain this inside the
             * callback means the callback itself.
             */
            final IpWorker getIpWorker(){
                return IpWorker.this;
            }
        }
    }
    /**
     * Sends queued events in a loop bounded by the count taken at the start, and returns early
     * when a required setting or network condition is missing. An HTTP error or I/O failure ends
     * the loop; other exceptions end only the current attempt.
     */
    private void flushEvents() {
        // Serializes flushes on this manager so two calls cannot poll and send the same events at
        // the same time.
        synchronized (this) {
            String serverURL = StatisticSdk.getInstance(context).getEventUrl();
            if (TextUtils.isEmpty(serverURL)) {
                return;
            }
            if(!StatisticSdk.mainProcess){
                return;
            }

            if(!NetUtils2.isNetworkAvailable(context)) {
                return;
            }

            if(NetUtils2.isSendingBlocked(context)) {
                return;
            }
            // Taken once, so events added during the flush wait for the next flush.
            int needsFlush = eventQueue.getEventCount();
            String uuid = null;
            while (needsFlush > 0) {
                Object[] eventList;
                // Locks the queue only while polling, so enqueueEvent is not blocked during
                // network I/O.
                synchronized (eventQueue) {
                    if (StatisticSdk.getInstance().isTimelyReport()) { //及时上报
                        needsFlush--;
                        eventList = eventQueue.pollEvents(EventQueue.EventType.EVENTS);
                    } else {
                        // The count drops by 30 per batch; 65 queued events give 65, 35, 5, then
                        // -25, so three batches are polled.
                        needsFlush -= 30;
                        eventList = eventQueue.pollEventBatch(EventQueue.EventType.EVENTS.getName(), 30);
                    }
                }
                // The queue has nothing more to hand out, so the flush ends.
                if (eventList == null) {
                    return;
                }
                //do not resend a batch that is already being sent
                if (!TextUtils.isEmpty(uuid) && TextUtils.equals(uuid, (String) eventList[0])) {
                    eventQueue.releaseEvents(uuid);
                    continue;
                }
                // Index 0 holds the batch uuid used to remove or release it, and index 1 holds the
                // payload to POST.
                uuid = (String) eventList[0];
                String message = eventList[1].toString();
                HttpURLConnection connection = null;
                OutputStream outputStream = null;
                InputStream in = null;
                BufferedOutputStream out = null;
                // Cleared only on an upload or HTTP error, which leaves the batch unreleased and
                // ends the loop.
                boolean releaseEvents = true;
                try {
                    try {
                        final URL url = new URL(StatisticSdk.getInstance(context).getEventUrl());
                        connection = (HttpURLConnection) url.openConnection();
                        // The custom SSL socket factory and hostname verifier are applied only
                        // when both are set and the URL is HTTPS.
                        if (StatisticSdk.getInstance().getSslSocketFactory() != null && StatisticSdk.getInstance().getHostnameVerifier() != null) {
                            if(connection instanceof HttpsURLConnection) {
                                ((HttpsURLConnection)connection).setSSLSocketFactory(StatisticSdk.getInstance().getSslSocketFactory());
                                ((HttpsURLConnection)connection).setHostnameVerifier(StatisticSdk.getInstance().getHostnameVerifier());
                            }
                        }
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Charset", "UTF-8");
                        // Fixed-length streaming sends a Content-Length header and avoids
                        // buffering the whole body in the connection.
                        connection.setFixedLengthStreamingMode(message.getBytes().length);

                        outputStream = connection.getOutputStream();
                        out = new BufferedOutputStream(outputStream);
                        out.write(message.getBytes("UTF-8"));
                        out.flush();
                        out.close();
                        outputStream.close();
                        // Reading the status code completes the request; the body is read
                        // afterward.
                        int responseCode = connection.getResponseCode();

                        // HttpURLConnection throws FileNotFoundException from getInputStream for
                        // error statuses, so the error stream is read instead to log the server's
                        // reply.
                        try {
                            in = connection.getInputStream();
                        } catch (FileNotFoundException e) {
                            in = connection.getErrorStream();
                        }
                        final byte[] responseBody = NetUtils2.readBytes(in);
                        in.close();
                        in = null;
                        String response = new String(responseBody, "UTF-8");
                        if (StatisticSdk.logEnabled) {
                            Logger.debug("QuataTec.Message", String.format("send message: \n%s", message));
                            Logger.info("QuataTec.Message", String.format(Locale.CHINA, "response_code: %d", responseCode));
                            Logger.info("QuataTec.Message", String.format(Locale.CHINA, "response_content: %s", response.trim()));
                        }
                        // Any status other than 200 becomes a ResponseException, which stops the
                        // loop without releasing the batch.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            throw new ResponseException(String.format("flush failure with response '%s'", response));
                        }

                        String code = "";
                        String msg = "";
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(response);
                            code = jsonObj.optString("code", "");
                            msg = jsonObj.optString("message", "");
                        } catch (JSONException e) {
                            Logger.printStackTrace(e);
                            jsonObj = new JSONObject("");
                            code = jsonObj.optString("code", "0");
                            msg = jsonObj.optString("message", "");
                        }
                        // The batch is deleted only when the body's code field is the string 200;
                        // in every other case it is just released in finally.
                        if("200".equals(code)){
                            eventQueue.removeEvents(uuid);
                        }
                        if(!"200".equals(code) && "500".equals(code)){

                        }
                    } catch (IOException e) {
                        throw new UploadException(e);
                    }
                } catch (UploadException e) {
                    // An I/O failure likely means the network is down, so the rest of the queue is
                    // not attempted now.
                    releaseEvents = false;
                    e.printStackTrace();
                    break;
                } catch (ResponseException e) {
                    releaseEvents = false;
                    break;
                } catch (Exception e) {
                    // Other failures keep the release flag set, so the batch is released and the
                    // loop moves to the next one.
                    e.printStackTrace();
                } finally {
                    // Runs after a success too, so a sent batch is both removed above and released
                    // here.
                    if (releaseEvents) {
                        eventQueue.releaseEvents(uuid);
                    }
                    closeQuietly(out, outputStream, in, connection);
                }
            }
        }
    }

    /**
     * Sends error events one at a time to the report URL. Unlike flushEvents it takes no lock on
     * the manager. It keeps going only while removeErrorEvent returns a positive value.
     */
    private void flushErrorEvents() {
        String serverURL = StatisticSdk.getInstance(context).getReportUrl();
        if (TextUtils.isEmpty(serverURL)) {
            return;
        }
        if(!StatisticSdk.mainProcess){
            return;
        }

        if(!NetUtils2.isNetworkAvailable(context)) {
            return;
        }

        if(NetUtils2.isSendingBlocked(context)) {
            return;
        }
        // Starts above zero only so the loop runs at least once; the real value comes from
        // removeErrorEvent.
        int result = 100;
        while (result > 0) {
            String[] eventList;
            synchronized (eventQueue) {
                eventList = eventQueue.pollErrorEvent();
            }
            if (eventList == null) {
                return;
            }
            // Reset so that any failure that skips removal leaves 0 and ends the loop after this
            // event.
            result =0;
            final String uuid = eventList[0];
            String message = eventList[1];
            InputStream in = null;
            OutputStream outputStream = null;
            BufferedOutputStream out = null;
            // Stays true on success and on a ResponseException, so both a delivered event and a
            // rejected one are deleted.
            boolean deleteEvent = true;
            HttpURLConnection connection = null;
            try {
                try {
                    final URL url = new URL(StatisticSdk.getInstance(context).getReportUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    if (StatisticSdk.getInstance().getSslSocketFactory() != null && StatisticSdk.getInstance().getHostnameVerifier() != null) {
                        if(connection instanceof HttpsURLConnection) {
                            ((HttpsURLConnection)connection).setSSLSocketFactory(StatisticSdk.getInstance().getSslSocketFactory());
                            ((HttpsURLConnection)connection).setHostnameVerifier(StatisticSdk.getInstance().getHostnameVerifier());
                        }
                    }
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setFixedLengthStreamingMode(message.getBytes().length);
                    outputStream = connection.getOutputStream();
                    out = new BufferedOutputStream(outputStream);
                    out.write(message.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                    outputStream.close();
                    outputStream = null;
                    int responseCode = connection.getResponseCode();

                    try {
                        in = connection.getInputStream();
                    } catch (FileNotFoundException e) {
                        in = connection.getErrorStream();
                    }
                    final byte[] responseBody = NetUtils2.readBytes(in);
                    in.close();
                    in = null;
                    final String response = new String(responseBody, "UTF-8");
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new ResponseException(String.format("send error message failure with response '%s'", response));
                    }
                } catch (IOException e) {
                    throw new UploadException(e);
                }
            } catch (UploadException e) {
                // An I/O failure keeps the event for a later attempt and, with result at 0, ends
                // the loop.
                deleteEvent = false;
                e.printStackTrace();
            } catch (ResponseException e) {
                // a rejected event is dropped like a delivered one
            } catch (Exception e) {
                deleteEvent = false;
                e.printStackTrace();
            } finally {
                if (deleteEvent) {
                    // The return value decides whether another error event is polled.
                    result = eventQueue.removeErrorEvent(uuid);
                }
                closeQuietly(out, outputStream, in, connection);
            }
        }
    }

    /**
     * Posts one heartbeat body with 5-second timeouts. Any failure is only logged and nothing is
     * retried, because the next heartbeat is already scheduled. Unlike the flush methods it does
     * not check isSendingBlocked.
     */
    private void sendHeartbeat(JSONObject message) {
        String serverURL = StatisticSdk.getInstance(context).getHeartbeatUrl();
        if (TextUtils.isEmpty(serverURL)) {
            return;
        }
        if(!StatisticSdk.mainProcess){
            return;
        }
        if(!NetUtils2.isNetworkAvailable(context)) {
            return;
        }
        final String body = message.toString();
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream outputStream = null;
        BufferedOutputStream out = null;
        try {
            try {
                final URL url = new URL(StatisticSdk.getInstance(context).getHeartbeatUrl());
                connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are in milliseconds, so a stalled server delays the heartbeat
                // thread by about 5 seconds per phase at most.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                if (StatisticSdk.getInstance().getSslSocketFactory() != null && StatisticSdk.getInstance().getHostnameVerifier() != null) {
                    if(connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection)connection).setSSLSocketFactory(StatisticSdk.getInstance().getSslSocketFactory());
                        ((HttpsURLConnection)connection).setHostnameVerifier(StatisticSdk.getInstance().getHostnameVerifier());
                    }
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setFixedLengthStreamingMode(body.getBytes().length);
                outputStream = connection.getOutputStream();
                out = new BufferedOutputStream(outputStream);
                out.write(body.getBytes("UTF-8"));
                out.flush();
                out.close();
                outputStream.close();
                int responseCode = connection.getResponseCode();
                try {
                    in = connection.getInputStream();
                } catch (FileNotFoundException e) {
                    in = connection.getErrorStream();
                }
                final byte[] responseBody = NetUtils2.readBytes(in);
                in.close();
                in = null;
                final String response = new String(responseBody, "UTF-8");
                Logger.info("QuataTec.Message","sendHeartBeatResponse: "+response);
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new ResponseException(String.format("send error message failure with response '%s'", response));
                }
            } catch (IOException e) {
                throw new UploadException(e);
            }
        } catch (UploadException e) {
            // Failures are printed, and the next heartbeat comes from the schedule made before
            // this call.
            e.printStackTrace();
        } catch (ResponseException e) {
            // the response is already logged above
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out, outputStream, in, connection);
        }
    }
    /**
     * Closes whatever is non-null and swallows each exception, so one failed close does not skip
     * the others. Streams closed earlier in a try block may be closed again here.
     */
    private void closeQuietly(BufferedOutputStream out, OutputStream outputStream, InputStream in, HttpURLConnection connection) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception ex) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception ex) {
            }
        }
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Same as flush, but any exception from posting is logged instead of reaching the caller.
     */
    public void tryFlush() {
        try {
            flush();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
    /**
     * Always enqueues a new flush, even when one is already pending; the extra ones run one after
     * another on the worker thread.
     */
    public void flush() {
        Message msg = Message.obtain();
        msg.what = MSG_FLUSH_EVENTS;
        messageWorker.post(msg);
    }
    /**
     * Unlike flush, this is skipped when any flush message is already pending, so it cannot push
     * an earlier flush later.
     */
    public void flushDelayed(final long delay) {
        Message msg = Message.obtain();
        msg.what = MSG_FLUSH_EVENTS;
        messageWorker.postDelayed(msg, delay);
    }
    /**
     * Owns the single thread that runs flushEvents and flushErrorEvents, so uploads are handled in
     * the order their messages arrive.
     */
    class MessageWorker {
        private final Object lock = new Object();
        private Handler handler;
        public MessageWorker() {
            final HandlerThread thread =
                    new HandlerThread("com.quatatec.statistic.MessagesManager.Worker", 1);
            thread.start();
            handler = new WorkerHandler(thread.getLooper());
        }
        /**
         * The lock makes the null check and the send atomic; when handler is null the message is
         * logged and dropped.
         */
        public  void post(Message msg) {
            synchronized(lock) {
                if (null == handler) {
                    Logger.info("QuataTec.Message","worker dropping a message: " + msg.what);
                } else {
                    handler.sendMessage(msg);
                }
            }
        }
        /**
         * Checks only msg.what, so a pending flush at any delay blocks a new delayed one.
         */
        public  void postDelayed(Message msg, long delay) {
            synchronized(lock) {
                if (null == handler) {
                    Logger.info("QuataTec.Message","worker dropping a message: " + msg.what);
                } else if (!handler.hasMessages(msg.what)) {
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
        class WorkerHandler extends Handler {
            public WorkerHandler(Looper looper) {
                super(looper);
            }
            @Override
            public void handleMessage(Message msg) {
                // Runs on the worker thread; flush messages and error-event messages take separate
                // paths.
                try {
                    if (msg.what == MSG_FLUSH_EVENTS) {
                        flushEvents();
                    } else if (msg.what == MSG_FLUSH_ERROR_EVENTS) {
                        flushErrorEvents();
                    } else {
                        Logger.info("QuataTec.Message","Unexpected message received by worker: " + msg);
                    }
                } catch (RuntimeException e) {
                    // RuntimeExceptions are logged here so they do not end the worker's looper.
                    Logger.info("QuataTec.Message","Worker throw an unhandled exception", e);
                }
            }
        }
    }

    /**
     * Runs heartbeats on their own thread so a 5-second timeout never holds up event flushing.
     */
    class HeartbeatWorker{
        private final Object lock = new Object();
        private HeartbeatHandler handler;

        private HeartbeatWorker(){
            final HandlerThread thread = new HandlerThread("com.quatatec.statistic.MessagesManager.HeartbeatWorker", 5);
            thread.start();
            handler = new HeartbeatHandler(thread.getLooper());
        }

        /**
         * The payload is built when scheduling, so a heartbeat carries the state from when it was
         * queued, not from when it is sent. Nothing is queued if one is already pending or
         * buildHeartbeatEvent returns null.
         */
        void schedule(long delay){
            synchronized (lock){
                final JSONObject message = StatisticSdk.getInstance().buildHeartbeatEvent();
                if (!handler.hasMessages(MSG_HEART_BEAT) && message!=null) {
                    Message msg = Message.obtain();
                    msg.what = MSG_HEART_BEAT;
                    msg.obj = message;
                    handler.sendMessageDelayed(msg,delay);
                }
            }
        }
        /**
         * Removes only the pending message; it does not interrupt a send already in progress.
         */
        public void cancel() {
            handler.removeMessages(MSG_HEART_BEAT);
        }
        class HeartbeatHandler extends Handler{
            HeartbeatHandler(Looper looper) {
                super(looper);
            }
            @Override
            public void handleMessage(Message msg)
            {
                try {
                    if (msg.what == MSG_HEART_BEAT) {
                        // The next heartbeat is scheduled before sending. The message being
                        // handled has already left the queue, so hasMessages is false and the
                        // chain continues even if the send fails. With a 60000 ms interval, each
                        // handling queues the next one 60000 ms later.
                        schedule(StatisticSdk.getInstance().getHeartbeatInterval());
                        sendHeartbeat((JSONObject) msg.obj);
                    }
                } catch (RuntimeException e) {
                    // Nothing to do
                }
            }
        }
    }
    /**
     * The what codes for messages on these handlers; each handler checks for its own code.
     */
    private static final int MSG_FLUSH_EVENTS = 3;
    private static final int MSG_FLUSH_ERROR_EVENTS = 4;
    private static final int MSG_HEART_BEAT = 5;
    private static final int MSG_IP = 6;
}
