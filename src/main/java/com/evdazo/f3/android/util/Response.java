package com.evdazo.f3.android.util;

import android.content.ContentValues;

import com.evdazo.f3.android.util.base.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A synchronous request to the interface servers and the common part of its reply. Form requests
 * are answered in XML and turned into a Response by parseXML; uploads are answered in JSON.
 */
public class Response
{
    private boolean result;
    
    private Object tag;
    
    /**
     * The Md5Verify of a JSON body: the MD5 of exactly the text that is sent.
     */
    public static String getVerify( JSONObject json )
    {
        return StringUtil.toMD5( json.toString() );
    }
    
    /**
     * Posts the bytes as they are and returns the JSON reply.
     */
    public JSONObject execute( String url, byte[] data ) throws Exception
    {
        return new JSONObject( new String( post( url, data, "application/octet-stream" ), "UTF-8" ) );
    }
    
    /**
     * Posts the form and returns what parseXML makes of the XML reply.
     */
    public Response execute( String url, ContentValues params ) throws Exception
    {
        StringBuilder form = new StringBuilder();
        for ( Map.Entry<String, Object> entry : params.valueSet() )
        {
            if ( form.length() > 0 )
            {
                form.append( '&' );
            }
            form.append( URLEncoder.encode( entry.getKey(), "UTF-8" ) ).append( '=' );
            form.append( URLEncoder.encode( String.valueOf( entry.getValue() ), "UTF-8" ) );
        }
        byte[] reply = post( url, form.toString().getBytes( "UTF-8" ), "application/x-www-form-urlencoded" );
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( reply ) );
        return parseXML( doc );
    }
    
    public Response parseXML( Document doc )
    {
        Response response = new Response();
        getDefaultNode( doc, response );
        return response;
    }
    
    /**
     * 读取返回的公共节点，目前是 result.
     */
    public void getDefaultNode( Document doc, Response response )
    {
        response.result = "true".equalsIgnoreCase( getNodeText( doc, "result" ) );
    }
    
    /**
     * @return the text of the first node of that name, or "" when there is none
     */
    protected static String getNodeText( Document doc, String name )
    {
        NodeList nodes = doc.getElementsByTagName( name );
        return nodes.getLength() == 0 ? "" : nodes.item( 0 ).getTextContent().trim();
    }
    
    private static byte[] post( String url, byte[] data, String contentType ) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL( url ).openConnection();
        try
        {
            conn.setConnectTimeout( 20000 );
            conn.setReadTimeout( 20000 );
            conn.setDoOutput( true );
            conn.setRequestMethod( "POST" );
            conn.setRequestProperty( "Content-Type", contentType );
            OutputStream out = conn.getOutputStream();
            out.write( data );
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for ( int n; ( n = in.read( buffer ) ) != -1; )
            {
                reply.write( buffer, 0, n );
            }
            in.close();
            return reply.toByteArray();
        }
        finally
        {
            conn.disconnect();
        }
    }
    
    public boolean isResult()
    {
        return result;
    }
    
    public Object getTag()
    {
        return tag;
    }
    
    public void setTag( Object tag )
    {
        this.tag = tag;
    }
}
