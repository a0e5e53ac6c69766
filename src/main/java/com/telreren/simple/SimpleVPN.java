/*
 * Runs an Android VPN service whose worker thread picks a server and a stored payload, opens a
 * matching connector, authenticates over it, and then builds a tunnel interface that it hands to a
 * packet handler together with the connector. onStartCommand registers a receiver, moves the
 * service to the foreground and starts run() on mainThread. run() makes up to five attempts;
 * between attempts it either sleeps one second or blocks on a static latch that
 * NetworkChangeReceiver releases once the network returns. Connector, auth and tracker callbacks
 * reset the retry count, broadcast progress through LocalBroadcastManager and call stopAll on
 * failure. The static byte counters and isRunning are shared with other classes through plain
 * static access.
 */
package com.telreren.simple;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telreren.simple.core.PacketHandler;
import com.telreren.simple.core.SimpleAuth;
import com.telreren.simple.core.User;
import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.abstracts.IHandler;
import com.telreren.simple.core.interfaces.IAuth;
import com.telreren.simple.core.listeners.AuthListener;
import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.core.listeners.TrackerListener;
import com.telreren.simple.core.listeners.VPNListener;
import com.telreren.simple.http.HttpConnector;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.http.tweaks.HostReplacementTweak;
import com.telreren.simple.http.tweaks.InjectionTweak;
import com.telreren.simple.http.tweaks.RawHTTPTweak;
import com.telreren.simple.http.tweaks.SSHTweak;
import com.telreren.simple.http.tweaks.SSLTweak;
import com.telreren.simple.http.tweaks.SocksTweak;
import com.telreren.simple.openconnect.OpenConnectManagementThread;
import com.telreren.simple.openconnect.VPNLog;
import com.telreren.simple.repeater.RepeaterConnector;
import com.telreren.simple.repeater.RepeaterPacketHandler;
import com.telreren.simple.servers.Server;
import com.telreren.simple.socks.SocksConnector;
import com.telreren.simple.ssh.SSHConnector;
import com.telreren.simple.ssl.SSLConnector;
import com.telreren.simple.storage.DatabaseHelper;
import com.telreren.simple.storage.StorageContentProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.infradead.libopenconnect.LibOpenConnect;

public class SimpleVPN extends VpnService implements Runnable,ConnectListener,AuthListener,TrackerListener,RewardTask.OnRewardFinishedListener{

    public static String AUTHENTICATED_ACTION = "com.telreren.simple.AUTHENTICATED_ACTION";
    public static String VPN_STARTED_ACTION  = "com.telreren.simple.VPN_STARTED_ACTION";
    public static String VPN_STOPPED_ACTION = "com.telreren.simple.VPN_STOPPED_ACTION";
    public static String CONNECTED_ACTION = "com.telreren.simple.CONNECTED_ACTION";
    public static String BYTE_UPLOAD_ACTION = "com.telreren.simple.BYTE_UPLOAD_ACTION";
    public static String BYTE_DOWNLOAD_ACTION = "com.telreren.simple.BYTE_DOWNLOAD_ACTION";
    public static String RECONNECT_ACTION = "com.telreren.simple.RECONNECT_ACTION";
	public static String MESSAGE_ACTION = "com.telreren.simple.MESSAGE_ACTION";
	public static String REWARD_ACTION = "com.telreren.simple.REWARD_ACTION";

    /**
     * Running byte totals that onDownload and onUpload increase. They are never reset in this
     * class, and the byte broadcasts carry an empty message, so receivers must read these fields
     * to get the numbers.
     */
    public static int DOWNLOADED = 0;
    public static int UPLOADED = 0;
    /**
     * Created anew in run() before each offline wait and counted down by NetworkChangeReceiver. It
     * stays null until the first wait, and the receiver checks for that.
     */
    private static CountDownLatch connMonitorSync = null;
    /**
     * Set true in onStartCommand and false in stopVpnService and stopOpenConnect.
     */
    public static boolean isRunning = false;

    LocalBroadcastManager broadcaster;
    private Connector connector;
    private String mUUID;
    public LibOpenConnect.IPInfo ipInfo;
    private IHandler packetHandler;

    private static int NOTIFY_ID = 1337;
    private static int FOREGROUND_ID = 1338;
    private final IBinder mBinder = new VPNBinder();
    ParcelFileDescriptor mInterface = null;
    OpenConnectManagementThread openConnectThread = null;
    Thread openThread = null;
    private LibOpenConnect.VPNStats vpnStats = new LibOpenConnect.VPNStats();
    private int mOpenConnectState = 6;
    private VPNListener listener;
    private String openConnectServername = "";
    private NetworkChangeReceiver connChangeReceiver = null;
    
    private SharedPreferences mPrefs;
    public Thread mainThread = null;
    private VPNLog mVPNLog = new VPNLog();
    
    /**
     * Maps a configured server IP to the domain name set on the Server in getCurrentServer. It is
     * filled once in onCreate, and addresses not in the map fall back to a fixed default host.
     */
    HashMap<String,String> ipDNSMap = new HashMap<String,String>(8);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	isRunning = true; 
        broadcaster = LocalBroadcastManager.getInstance(this);
        // A fresh receiver is made on every start command. run() registers it only while it waits
        // for connectivity and unregisters it afterwards.
        connChangeReceiver = new NetworkChangeReceiver();
        registerActions();
        // The service goes to the foreground before the worker thread starts, so the ongoing
        // notification is already showing while the connection is set up.
        startForeground(FOREGROUND_ID,buildForegroundNotification("Starting"));
            startVPN();
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again and starts a new worker.
        return START_STICKY;
    }
    

    /**
     * Each call starts a new thread running run(). mainThread keeps only the latest one, and that
     * is the thread stopVpnService interrupts.
     */
    void startVPN(){
        mainThread = new Thread(this);
        mainThread.start();
    }

    @Override
    public void onCreate() {
        mPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        mUUID = mPrefs.getString("service_mUUID","");
        //restore logs from file
        mVPNLog.restoreFromFile(getCacheDir().getAbsolutePath()+"/"+"logdata.ser");
        
        
       
        //populate ipdnsMap
        ipDNSMap.put("203.0.113.1", "edge1.cdn.example");
        ipDNSMap.put("203.0.113.2", "edge2.cdn.example");
       
        ipDNSMap.put("203.0.113.3", "edge3.cdn.example");
        ipDNSMap.put("203.0.113.4", "edge4.cdn.example");
        ipDNSMap.put("203.0.113.5", "edge5.cdn.example");
        ipDNSMap.put("203.0.113.6", "edge6.cdn.example");
        
       

    }

    public ParcelFileDescriptor configure(String assignedIP) throws IOException {

        Builder builder = new Builder();

        builder.setMtu(1420);
        // The prefix length of 32 makes the assigned IP a host address, so no subnet on the device
        // is routed locally around the tunnel.
        builder.addAddress(assignedIP, 32);
        builder.setSession("Simple VPN");
        builder.addRoute("0.0.0.0", 0);
        builder.addDnsServer("8.8.8.8");
        builder.addDnsServer("8.8.4.4");
        builder.addDnsServer("208.67.222.222");
        // Create a new interface using the builder and save the parameters.
        mInterface = builder.establish();
        makeFdBlocking(mInterface.getFd());

        return mInterface;
    }

    /**
     * Listens on the local broadcast bus only for RewardTask.REWARD_FINISHED_ACTION. The receiver
     * is kept in the receiver field so that onDestroy can unregister it.
     */
    public void registerActions() {
        receiver = new EventReceiver();
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RewardTask.REWARD_FINISHED_ACTION);
        bManager.registerReceiver(receiver, intentFilter);
    }
    
    

    /**
     * On Android O and later a notification must belong to a channel, so the channel is created
     * first. Creating it again with the same id on later calls does not make a second channel.
     */
    public Notification buildForegroundNotification(String message)
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String CHANNEL_ID = "my_channel_id_01";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "VPN STATUS", NotificationManager.IMPORTANCE_MIN);

            // Configure the notification channel.
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,CHANNEL_ID);
        builder.setAutoCancel(true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle("simplevpn is running")
                .setContentText(message);
        return builder.build();

    }
    

    /**
     * Counts the rows in the servers table and returns a number in 1..count, which treats row ids
     * as contiguous from 1. For example, with count 4, nextInt gives 0 to 3 and adding one gives 1
     * to 4. With an empty table, nextInt(0) throws IllegalArgumentException.
     */
    public long getRandomServerID() {
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();
        String sql = "select count(*) from servers";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        Random rnd = new Random();
        int n = rnd.nextInt(count);
        n = n + 1;
        return n;
    }

    /**
     * When the payload needs a server, the server is built from the server_address preference and
     * named through ipDNSMap. Otherwise a row is loaded from the servers provider, chosen at
     * random when auto_server_select is on (the default) or taken from selected_server_id.
     */
    public Server getCurrentServer(boolean needServer) {

        Server server = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (needServer) {
            server = new Server("Server 1", prefs.getString("server_address", ""));
            //Resolve ip address
            if(ipDNSMap.containsKey(server.getIpAddress())) {
            	 server.setDomainName(ipDNSMap.get(server.getIpAddress()));
            }else {
            	 server.setDomainName("edge0.cdn.example");
            }
           
       
        } else {
            long serverId = 1;
            boolean isRandom =prefs.getBoolean("auto_server_select",true);
            if(isRandom) {
                serverId = getRandomServerID();
            }else{
                serverId = prefs.getLong("selected_server_id",1);
            }
            String [] params = {"servername","httpport","sslport","serverip","user","token","domainname"};
            ContentResolver cr = this.getContentResolver();
            // The query matches on _id, so it yields at most one row, and moveToFirst positions
            // the cursor on it before the Server constructor reads its columns.
            Cursor cursor = cr.query(StorageContentProvider.SERVERS_URI,params,"_id = ?",
                    new String[]{serverId+""},null);
            cursor.moveToFirst();
            server = new Server(cursor);
            Log.i("Server",server.getDomainName());
            cursor.close();
        }

        return server;
    }

    /**
     * Loads the tweak row named by selected_tweak_id (default 1) and picks the payload class from
     * its tweaktype column. A type that matches none of the six modes leaves the result null.
     */
    public Tweak.Payload getCurrentPayload() {
        Tweak.Payload returnValue = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long payloadId = prefs.getLong("selected_tweak_id", 1);
        String [] params = {"tweakname","body","protocol","tweaktype","needserver"};
        ContentResolver cr = this.getContentResolver();
        Cursor cursor = cr.query(StorageContentProvider.TWEAKS_URI,params,"_id = ?",
                new String[]{payloadId+""},null);
        cursor.moveToFirst();
        int type = Utils.getIntFromCursor("tweaktype",cursor);
        if(type == Constants.HOST_REPLACEMENT_MODE) {
            returnValue = new HostReplacementTweak.HostReplacementPayload(cursor);
        }else if(type == Constants.INJECTION_MODE) {
            returnValue = new InjectionTweak.InjectionTweakPayload(cursor);
        }else if(type == Constants.SSL_TWEAK_MODE) {
            returnValue = new SSLTweak.SSLTweakPayload(cursor);
        }else if(type == Constants.RAW_HTTP_MODE) {
            returnValue = new RawHTTPTweak.RawHTTPPayload(cursor);
        }else if(type == Constants.SSH_TWEAK_MODE) {
            returnValue = new SSHTweak.SSHTweakPayload(cursor);
        }else if(type == Constants.SOCKS_TWEAK_MODE) {
            returnValue = new SocksTweak.SocksPayload(cursor);
        }

        cursor.close();
        return returnValue;

    }

    private User user = null;
    private int retries = 0;

    @Override
    public void run() {
        retries = 0;
    		// The loop exits early when vpn_started is false, when the reconnect wait is
    		// interrupted, or when a return path inside the try is taken. It ends after five
    		// attempts unless connection callbacks keep resetting retries.
    		while(retries < 5) {
            try {

            	
                final Tweak.Payload payload = getCurrentPayload();
                Server server = getCurrentServer(payload.getNeedServer());
                Log.i("HTTP Connector",server.getIpAddress());
                //check if ssl connection or not
                if(payload.getType() == Constants.SOCKS_TWEAK_MODE) {
                    connector = new SocksConnector(server,payload,this);
                }else if(payload.getProtocol() == Constants.SSL_MODE) {
                    connector = new SSLConnector(server,payload,this);
                }else if(payload.getProtocol() == Constants.SSH_MODE) {
                    connector = new SSHConnector(server,payload,this);
                }else if(payload.getType() == Constants.RAW_HTTP_MODE && payload.getUseRepeater()) {
                	Log.i("SimpleVPN","using repeater");
                	 connector = new RepeaterConnector(server,payload,this);
                }
                else {
                    if(payload.getProxyEnabled()) {
                        Server proxyServer= new Server("Proxy",payload.getProxyServer());
                        proxyServer.setHttpPort(payload.getProxyPort());
                        connector = new HttpConnector(server, proxyServer,payload, this);
                    }else {
                        connector = new HttpConnector(server,payload,this);
                    }
                }
                connector.startConnect();

                // A failed handshake ends the service at once, without the reconnect path below,
                // because the method returns from inside the try.
                boolean connected = connector.completeConnection();
                if(!connected) {
                    connector.disconnect();
                    stopSelf();
                    return;

                }
                //Do Authentication HERE
                user = new User(this);
                Log.i("Auth","auth started");
                SimpleAuth auth = new SimpleAuth(this, this);
                user = auth.authenticate(connector, user);

                
                //Check login response
                if (user.getLoginState() == IAuth.AuthState.OVERLOAD ){
                    boolean isRandom = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("auto_server_select",true);
                    if(isRandom) {
                    		retries = 0;
                        throw new IOException("Server Overload");
                    }else {
                    		stopAll();
                    		return;
                    }
                   
                }
                if(user.getLoginState() == IAuth.AuthState.SUCCESSFUL) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The connect time is stored in whole seconds. For example, 1,700,000,000,123
                    // ms becomes 1,700,000,000.
                    long currentTimeStamp = System.currentTimeMillis() / 1000L;
                    editor.putLong(Constants.LAST_CONNECT_TIME_KEY, currentTimeStamp);
                    editor.commit();

                    ParcelFileDescriptor fd = configure(user.getInterfaceIp());
                    if(connector instanceof SSHConnector) {
                        protect(((SSHConnector) connector).getSshSocket());
                    }
                    else if (connector instanceof SocksConnector) {
                        protect(((SocksConnector)connector).getLocalServerSocket());
                    }
                    protect(connector.getSocket());
                    // The repeater handler is used under the same condition that chose
                    // RepeaterConnector above, so the handler and connector types stay paired.
                    if(payload.getUseRepeater() && payload.getType() == Constants.RAW_HTTP_MODE) {
                    		packetHandler = new RepeaterPacketHandler(fd,connector,this,payload);
                    }else {
                    		Log.i("SimpleVPN","called packet handler");
                    		packetHandler = new PacketHandler(fd, connector, this);
                    }
                    sendEvent("Connection Successful", VPN_STARTED_ACTION);
                    // Once the try exits, whether after start() returns, on an exception or on a
                    // return, the finally block runs stopVPNInterface, so every retry begins with
                    // the connector, handler and interface shut down.
                    packetHandler.start();
                }else {
                    connector.disconnect();
                    stopSelf();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }finally {
                stopVPNInterface();
            }

            // vpn_started is a stored flag read fresh on every pass. When it is false the loop
            // stops instead of reconnecting.
            boolean vpnStarted = PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("vpn_started", false);

            if (!vpnStarted) {
                break;
            }
            //Sleep one second and reconnect
            try {
                // When there is no network, the thread blocks until NetworkChangeReceiver counts
                // down the new latch. The receiver is registered only for this wait.
                if(NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
                    connMonitorSync = new CountDownLatch(1);
                    final IntentFilter connChangeFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
                    registerReceiver(connChangeReceiver, connChangeFilter);
                    sendEvent("Waiting for internet connection",RECONNECT_ACTION);
                    try {
                        connMonitorSync.await();
                    } finally {
                        // Unregistering in finally keeps the receiver from staying registered when
                        // await is interrupted.
                        unregisterReceiver(connChangeReceiver);
                    }
                    sendEvent("reconnecting...",RECONNECT_ACTION);
                }else{
                    Thread.sleep(1000);
                    sendEvent("reconnecting...",RECONNECT_ACTION);
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
            // Only attempts that fail in a row count toward the limit of five, because
            // onConnectionEstablished and onConnectionCompleted reset retries to zero.
            retries = retries + 1;
        }
    		// Runs after the loop ends on any path that does not return, including the retry limit
    		// and a cleared vpn_started flag.
    		stopVpnService();
    }


    //Listener for VPN and connection state changes
    void setListener(VPNListener listener){
        this.listener = listener;
    }

    public void setOpenConnectStats(LibOpenConnect.VPNStats stats){
        vpnStats = stats;
    }
    public void setOpenConnectState(int level){
        mOpenConnectState = level;
    }

    /**
     * Gives the OpenConnect side a builder whose configure intent opens MainActivity when the user
     * taps the system VPN entry.
     */
    public VpnService.Builder getVpnServiceBuilder() {
        Builder builder = new Builder();
        builder.setSession("OpenConnect");
        builder.setConfigureIntent(getMainActivityIntent());

        return builder;
    }

    private PendingIntent getMainActivityIntent() {
        final Intent main = new Intent(getBaseContext(), MainActivity.class);
        main.setAction(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        return PendingIntent.getActivity(this, 0, main, 0);
    }

    /**
     * Synchronized so that the IP info and the server name are replaced together as one pair.
     */
    public synchronized void setIPInfo(LibOpenConnect.IPInfo ipInfo,String servername){
        this.ipInfo = ipInfo;
        this.openConnectServername = servername;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE for revocation; the app's screens get the local binder
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    public class VPNBinder extends Binder {
        public SimpleVPN getService() {
            // Return this instance so clients can call public methods
            return SimpleVPN.this;
        }

    }

    /**
     * Clears the running flag and stops the service without interrupting mainThread or tearing
     * down the interface.
     */
    public synchronized void stopOpenConnect() {
    	isRunning = false;
    	stopSelf();
    }
    
    /**
     * The interface is torn down first, then the stop broadcast, the listener call and the service
     * shutdown follow.
     */
    public void stopAll() {
    		stopVPNInterface();
    		stopVpnService();
    }
    
    /**
     * Requires mainThread to be set, which startVPN does. When run() itself calls this, the
     * interrupt lands on the current thread.
     */
    public void stopVpnService() {
        isRunning = false;
        sendEvent("", VPN_STOPPED_ACTION);
        mainThread.interrupt();
        if(listener != null) listener.vpnStopped();
        //Also stop the foreground service here
        stopForeground(true);
        stopSelf();
    }


    /**
     * Disconnects the connector, stops the packet handler and closes the interface, in that order.
     * The close runs on a separate thread, followed by one plain HTTP request to a fixed URL.
     * IOExceptions from either the close or the request are ignored.
     */
    public void stopVPNInterface() {
    	if(connector != null) {
    		try {
    			if(connector instanceof SSLConnector) {
    				System.out.println("Is instance of sslconnector");
    				((SSLConnector) connector).disconnect();
    			}else {
    				connector.disconnect();
    			}
    			
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	//Stop our packet handler
    	if(packetHandler != null) {
    		packetHandler.stop();
    	}
    		//close vpn interface
    	if(mInterface != null) {
    		
    		
    		Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
			    		try {
			    			mInterface.close();
						URL url = new URL("http://www.google.com");
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						 conn.getInputStream();
						 conn.disconnect();
			    	    } catch (IOException e) {
			    	      //pass
			    	    }
				}
			});
    		
    		t.start();
    		
    	}
    	
    }

    /**
     * Text messages go in the "msg" extra and numbers in "msgInt", so receivers have to read the
     * key that matches the overload used. broadcaster is set in onStartCommand.
     */
    public void sendEvent(String message, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("msg", message);
        broadcaster.sendBroadcast(intent);
    }
    
    public void sendEvent(int message, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("msgInt", message);
        broadcaster.sendBroadcast(intent);
    }


    @Override
    public void onDestroy() {
    	// Removes the reward receiver that registerActions added. The connectivity receiver is
    	// handled inside run().
    	if(receiver != null) {
    		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
    		bManager.unregisterReceiver(receiver);
    	}
        super.onDestroy();
    }

    @Override
    public void onConnectionEstablished() {
        retries = 0;
        sendEvent("",CONNECTED_ACTION);

    }

    @Override
    public void onConnectionCompleted() {
        retries = 0;
        sendEvent("Connection completed",CONNECTED_ACTION);
    }


    @Override
    public void onConnectionFailed(Exception e) {
        e.printStackTrace();
        sendEvent(e.getMessage(),CONNECTED_ACTION);
        stopAll();
    }

    @Override
    public void onAuthComplete(User user) {
        if(user.getLoginState() == IAuth.AuthState.FAILED
                || user.getLoginState() == IAuth.AuthState.EXPIRED ||
                user.getLoginState() == IAuth.AuthState.DUPLICATE) {
            this.sendEvent(SimpleAuth.getAuthMessage(user),AUTHENTICATED_ACTION);
            stopAll();
        }
    }

    @Override
    public void onAuthError(String description, Exception e) {
        sendEvent(description,AUTHENTICATED_ACTION);
        stopAll();
    }


    @Override
    public void onUpload(int uploaded) {
        SimpleVPN.UPLOADED = SimpleVPN.UPLOADED + uploaded;
        sendEvent("",SimpleVPN.BYTE_UPLOAD_ACTION);

    }

    @Override
    public void onDownload(int downloaded) {
        SimpleVPN.DOWNLOADED = SimpleVPN.DOWNLOADED + downloaded;
        sendEvent("",SimpleVPN.BYTE_DOWNLOAD_ACTION);
    }

    /**
     * These native methods are implemented in the libraries that the static block below loads.
     */
    public native void makeFdBlocking(int fd);

    public native void close(int fd);
    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("lzo-static");
        System.loadLibrary("packet_parser");
    }
    
  //---------  RewardTask methods -------
    @Override
	public void rewardFinished() {
		
	}

	public class EventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(RewardTask.REWARD_FINISHED_ACTION)) {

			}
		}
	}

	EventReceiver receiver = null;

    /**
     * Releases the offline wait in run() only for a connectivity broadcast whose status is not
     * TYPE_NOT_CONNECTED. Extra countDown calls on a latch already at zero have no effect.
     */
    public static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            int status = NetworkUtil.getConnectivityStatus(context);
            if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if(connMonitorSync != null) {
                        connMonitorSync.countDown();
                    }
                }
            }
        }
    }

}
