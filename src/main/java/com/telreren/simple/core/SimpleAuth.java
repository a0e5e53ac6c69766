/*
 * Runs the client side of the login exchange over a Connector whose streams are already open.
 * authenticate builds a JSON body from the User and sends it with a request header to the initiate
 * path. It then reads a response header and exactly that many body bytes, hands the parsed JSON
 * back to the User, and reports the outcome through the AuthListener. reAuth sends only the stored
 * connection id to the reconnect path and reads no reply. getAuthMessage turns the User's
 * resulting login state into display text.
 */
package com.telreren.simple.core;

import android.content.Context;

import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.interfaces.IAuth;
import com.telreren.simple.core.listeners.AuthListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleAuth implements IAuth{
    private AuthListener listener;
    private Context context;

    public SimpleAuth(Context context, AuthListener listener){
        this.context =context;
        this.listener = listener;
    }

    /**
     * Errors never propagate: each JSON, security or I/O failure goes to onAuthError and the same
     * User is returned with whatever state it already had. Callers must rely on the listener or
     * the login state, not on the return value.
     */
    public User authenticate(Connector peer, User user) {
        try {

            InputStream in = peer.getInputStream();
            OutputStream out = peer.getOutputStream();

            // prepare auth request
            String serverRequest = user.generateServerRequest();
            // send request

            RequestHeader header = new RequestHeader("____", "/initiate", "YOLO");
            // Content-Length counts bytes in the platform default encoding, the same one getBytes
            // uses when the whole message is written below, so the declared length matches the
            // body sent.
            header.addHeader("Content-Length", String.valueOf(serverRequest.getBytes().length));
            header.addSuffix(serverRequest);
            out.write(header.buildHeaders().getBytes());

            //receive response
            HTTPHeaderReader headerReader = new HTTPHeaderReader(in);
            ResponseHeader resHeader = headerReader.read();
            long bodyLength = resHeader.getBodyLength();
            // A negative length, or one above Integer.MAX_VALUE, is rejected before reading
            // because the int casts and the in-memory buffer below cannot hold it.
            if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE)
                throw new IOException("Invalid response body size");

            ByteArrayOutputStream authResponse = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            long remaining = bodyLength;
            int numRead;
            // Each read asks for at most the remaining count, so bytes past the body stay in the
            // stream; for example a 10000-byte body is read as 8192 then 1808. The loop also ends
            // early on end of stream.
            while (remaining > 0
                    && (numRead = in.read(chunk, 0, (int) Math.min(chunk.length, remaining))) != -1) {
                authResponse.write(chunk, 0, numRead);
                remaining -= numRead;
            }

            // A short read leaves the size below bodyLength and is reported as an I/O error
            // instead of being parsed.
            if (authResponse.size() == bodyLength) {
                String responseJsonString = new String(authResponse.toByteArray());
                user.updateFromServerResponse(new JSONObject(responseJsonString));
            } else
                throw new IOException("EOF or Mismatch of response body size");

            // Reached only after a full, parsed body, which includes replies whose status is
            // FAILED, EXPIRED and so on, since those are login states rather than exceptions.
            listener.onAuthComplete(user);

        } catch (JSONException e) {
            // there was an error reading the JSON
            e.printStackTrace();
            listener.onAuthError("JSON exception during authentication", e);

        } catch (GeneralSecurityException e) {
            // Raised by User.generateServerRequest, which declares it.
            listener.onAuthError("Error while encrypting auth message body", e);
        } catch (IOException e) {
            listener.onAuthError("I/O error during Authentication", e);
        }


        return user;
    }

    /**
     * Writes the request without reading a response, so any reply is left in the input stream for
     * the caller.
     */
    public void reAuth(Connector peer, User user){
        String serverRequest ;
        try {

            InputStream in = peer.getInputStream();
            OutputStream out = peer.getOutputStream();

            JSONObject json = new JSONObject();
            json.put("conn_id",user.getConnId());
            serverRequest = json.toString();

            // send request



            RequestHeader header = new RequestHeader("____", "/reconnect", "YOLO");
            header.addHeader("Content-Length", String.valueOf(serverRequest.getBytes().length));
            header.addSuffix(serverRequest);
            out.write(header.buildHeaders().getBytes());

        } catch (IOException e) {
            listener.onAuthError("I/O error during Authentication", e);
        } catch (JSONException e) {
            listener.onAuthError("JSON exception during authentication", e);
        }
    }
    /**
     * A state not matched by any case falls to the default and yields an empty string.
     */
    public static String getAuthMessage(User user){
        switch (user.getLoginState()){
            case SUCCESSFUL:
                return "Authentication successful! Your login expires on "+ user.getExpiryDate();
            case FAILED:
                return "Authentication Failed. Username or password incorrect";
            case DUPLICATE:
                return "Sorry, you are trying duplicate login";
            case EXPIRED:
                return "Your subscription has expired";
            case OVERLOAD:
                return "Sorry, the server you selected is full. Please try another server";
            default:
                return "";
        }
    }
}
