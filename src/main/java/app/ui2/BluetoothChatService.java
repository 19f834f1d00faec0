/*
 * Manages one RFCOMM serial-port link over Bluetooth, either by listening for an incoming
 * connection or by dialing a chosen device, and reports each state change and each write to the
 * supplied Handler. The listening AcceptThread and the outgoing ConnectThread both end by handing
 * their socket to connected(). connected() closes every other thread's socket and starts a
 * ConnectedThread, whose output stream the write methods use. The state field moves through 0
 * idle, 1 listening, 2 connecting and 3 connected. The lifecycle methods are synchronized on the
 * service, so the thread fields and the state change together, and a failed dial or write falls
 * back to start() to listen again.
 */
package app.ui2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

public final class BluetoothChatService {
	
    /**
     * The Serial Port Profile UUID, used both for the listening service record and for outgoing
     * sockets, so the peer must expose the same service.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    
    // 0 idle, 1 listening, 2 connecting, 3 connected
    public int state = 0;
    /**
     * Each of the three thread fields holds at most one live thread; the methods below close the
     * old socket before replacing or clearing the reference.
     */
    public ConnectedThread connectedThread;
    public ConnectThread connectThread;
    public AcceptThread acceptThread;
    /**
     * Receives message 1 with the new state in arg1, message 3 with written data in obj, and
     * message 5 with a "toast" text in its Bundle.
     */
    public final Handler handler;
    /**
     * The device's default adapter, shared by the listening and dialing threads.
     */
    public final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


    public BluetoothChatService(Handler handler) {
        this.handler = handler;
    }

    /**
     * Every transition is posted to the handler as message 1 with the new state in arg1 and -1 in
     * arg2.
     */
    public final synchronized void setState(int newState) {
        state = newState;
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * Cancels any dial and any live link by closing their sockets, then ensures one AcceptThread
     * is running and reports state 1.
     */
    public final synchronized void start() {
        ConnectThread oldConnectThread = connectThread;
        if (oldConnectThread != null) {
            try {
                // Closing the socket makes a blocked connect() in that thread throw; because
                // connectThread is cleared below under the same lock, that thread's failure
                // handler sees it is no longer current and returns without touching the service.
                oldConnectThread.socket.close();
            } catch (IOException unused) {
            }
            connectThread = null;
        }
        ConnectedThread oldConnectedThread = connectedThread;
        if (oldConnectedThread != null) {
            try {
                oldConnectedThread.socket.close();
            } catch (IOException unused2) {
            }
            connectedThread = null;
        }
        // An AcceptThread that is still waiting keeps its server socket; a new one is created only
        // after connected() or a failed accept has cleared the field.
        if (acceptThread == null) {
            AcceptThread newAcceptThread = new AcceptThread();
            acceptThread = newAcceptThread;
            newAcceptThread.start();
        }
        setState(1);
    }

    /**
     * Only a dial that is still in progress (state 2) is cancelled; a running AcceptThread is left
     * alone, so an incoming connection can still arrive while dialing.
     */
    public final synchronized void connect(BluetoothDevice bluetoothDevice) {
        Objects.toString(bluetoothDevice);
        if (state == 2) {
            ConnectThread oldConnectThread = connectThread;
            if (oldConnectThread != null) {
                try {
                    oldConnectThread.socket.close();
                } catch (IOException unused) {
                }
                connectThread = null;
            }
        }
        ConnectedThread oldConnectedThread = connectedThread;
        if (oldConnectedThread != null) {
            try {
                oldConnectedThread.socket.close();
            } catch (IOException unused2) {
            }
            connectedThread = null;
        }
        // The RFCOMM socket is created in the ConnectThread constructor, on the caller's thread
        // while the lock is held; the blocking connect happens later in run().
        ConnectThread newConnectThread = new ConnectThread(bluetoothDevice);
        connectThread = newConnectThread;
        newConnectThread.start();
        setState(2);
    }

    /**
     * Takes over a connected socket from either thread: it closes the pending dial, the previous
     * link and the server socket, then starts a ConnectedThread and reports state 3.
     */
    public final synchronized void connected(BluetoothSocket bluetoothSocket) {
        // A dial is still set here only when an incoming link arrived first; a ConnectThread that
        // succeeded has already cleared this field.
        ConnectThread oldConnectThread = connectThread;
        if (oldConnectThread != null) {
            try {
                oldConnectThread.socket.close();
            } catch (IOException unused) {
            }
            connectThread = null;
        }
        ConnectedThread oldConnectedThread = connectedThread;
        if (oldConnectedThread != null) {
            try {
                oldConnectedThread.socket.close();
            } catch (IOException unused2) {
            }
            connectedThread = null;
        }
        // Closing the server socket also ends the AcceptThread: a blocked accept() throws, or,
        // when that thread itself called here, its loop sees state 3 and exits.
        AcceptThread oldAcceptThread = acceptThread;
        if (oldAcceptThread != null) {
            oldAcceptThread.toString();
            try {
                // serverSocket is null when registering the listener failed in the AcceptThread
                // constructor.
                if (oldAcceptThread.serverSocket != null) {
                    oldAcceptThread.serverSocket.close();
                }
            } catch (IOException unused3) {
            }
            acceptThread = null;
        }
        ConnectedThread newConnectedThread = new ConnectedThread(bluetoothSocket);
        connectedThread = newConnectedThread;
        newConnectedThread.start();
        setState(3);
    }

    /**
     * A synchronized read, so callers see the value last written under the lock.
     */
    public final synchronized int getState() {
        return state;
    }

    /**
     * The state check and thread lookup happen under the lock, but the write happens outside it,
     * so a blocking write does not hold the service lock. On IOException nothing is echoed to the
     * handler: the link is dropped and start() listens again, reporting state 1.
     */
    public final void writeByte(byte b) {
        ConnectedThread activeThread;
        synchronized (this) {
            // Writes are dropped silently unless a link exists.
            if (state != 3) {
                return;
            }
            activeThread = connectedThread;
        }
        try {
            activeThread.outputStream.write(b);
            handler.obtainMessage(3, -1, -1, Byte.valueOf(b)).sendToTarget();
        } catch (IOException unused) {
            start();
        }
    }
    
    /**
     * Same flow as writeByte for a whole array; message 3 carries this array itself as obj, so
     * changes the caller makes to it afterwards are visible to the receiver.
     */
    public final void writeBytes(byte[] bArr) {
        ConnectedThread activeThread;
        synchronized (this) {
            if (state != 3) {
                return;
            }
            activeThread = connectedThread;
        }
        try {
            activeThread.outputStream.write(bArr);
            handler.obtainMessage(3, -1, -1, bArr).sendToTarget();
        } catch (IOException unused) {
            start();
        }
    }

	/**
	 * Waits for one incoming connection under the service name "BluetoothChat"; a failed
	 * registration leaves serverSocket null, which makes run() exit at once.
	 */
	public final class AcceptThread extends Thread {
	    public final BluetoothServerSocket serverSocket;
	
	    public AcceptThread() {
	        BluetoothServerSocket bluetoothServerSocket;
	        try {
	            bluetoothServerSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("BluetoothChat", BluetoothChatService.SERIAL_PORT_UUID);
	        } catch (IOException unused) {
	            bluetoothServerSocket = null;
	        }
	        serverSocket = bluetoothServerSocket;
	    }
	
	    @Override
	    public final void run() {
	        toString();
	        setName("AcceptThread");
	        // The loop condition reads state without the lock; each accepted socket is checked
	        // again under it.
	        while (state != 3) {
	            final BluetoothSocket accept;
	            try {
	                if (serverSocket == null) {
	                    throw new IOException();
	                }
	                // Blocks until a peer connects or the server socket is closed by connected().
	                accept = serverSocket.accept();
	            } catch (IOException unused2) {
	                synchronized (BluetoothChatService.this) {
	                    // The field is cleared only if it still points to this thread, so a newer
	                    // AcceptThread started by start() is not lost.
	                    if (acceptThread == this) {
	                        acceptThread = null;
	                    }
	                }
	                return;
	            }
	            if (accept != null) {
	                synchronized (BluetoothChatService.this) {
	                    int i = state;
	                    if (i != 0) {
	                        // While listening or dialing, the incoming link wins and connected()
	                        // cancels any dial; afterwards state is 3, so the loop ends.
	                        if (i == 1 || i == 2) {
	                            accept.getRemoteDevice();
	                            connected(accept);
	                            continue;
	                        }
	                        if (i != 3) {
	                            continue;
	                        }
	                    }
	                    // Idle or already connected: drop the incoming socket
	                    try {
	                        accept.close();
	                    } catch (IOException unused) {
	                    }
	                }
	            }
	        }
	    }
	}

	/**
	 * Carries the connected socket and its output stream for the write methods; it defines no
	 * run(), so starting it returns at once.
	 */
	public final class ConnectedThread extends Thread {

        public final BluetoothSocket socket;
        public final OutputStream outputStream;

        public ConnectedThread(BluetoothSocket btSocket)  {

            socket = btSocket;
            OutputStream tmpOut = null;
            // If getOutputStream throws, the error is swallowed and outputStream stays null.
            try  { tmpOut = socket.getOutputStream(); } catch (IOException e) {}

            outputStream = tmpOut;
        }
    }

	/**
	 * Dials one device using the SPP UUID; when socket creation fails in the constructor, socket
	 * stays null and run() takes the normal failure path.
	 */
	public final class ConnectThread extends Thread {
	    public final BluetoothSocket socket;
	
	    public ConnectThread(BluetoothDevice bluetoothDevice) {
	        BluetoothSocket bluetoothSocket = null;
	        try {
	        	bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
	        } catch (IOException unused) {
	        }
	        this.socket = bluetoothSocket;
	    }
	
	    @Override
	    public final void run() {
	        setName("ConnectThread");
	        // Device discovery is cancelled first because an ongoing scan slows down RFCOMM
	        // connection attempts.
	        bluetoothAdapter.cancelDiscovery();
	        try {
	            if (this.socket == null) {
	                throw new IOException();
	            }
	            // Blocks until connected, or until start(), connect() or connected() closes this
	            // socket.
	            this.socket.connect();
	        } catch (IOException unused) {
	            synchronized (BluetoothChatService.this) {
	                // A thread that is no longer connectThread was cancelled and leaves the
	                // service as it is.
	                if (connectThread != this) {
	                    return;
	                }
	                // On failure: state goes back to 1, the handler gets a "toast" message, the socket
	                // is closed, and listening restarts through start().
	                BluetoothChatService.this.setState(1);
	                Message obtainMessage = BluetoothChatService.this.handler.obtainMessage(5);
	                Bundle bundle = new Bundle();
	                bundle.putString("toast", "Unable to connect device");
	                obtainMessage.setData(bundle);
	                BluetoothChatService.this.handler.sendMessage(obtainMessage);
	                try {
	                    if (this.socket != null) {
	                        this.socket.close();
	                    }
	                } catch (IOException unused2) {
	                }
	                // Cleared before start() so that start() finds no dial to cancel and only
	                // brings back listening.
	                connectThread = null;
	                BluetoothChatService.this.start();
	            }
	            return;
	        }
	        // Clearing connectThread first means connected() will not close the socket it is about
	        // to take over; connected() then takes the lock again itself.
	        synchronized (BluetoothChatService.this) {
	        	connectThread = null;
	        }
	        connected(this.socket);
	    }
	}
	 
}
