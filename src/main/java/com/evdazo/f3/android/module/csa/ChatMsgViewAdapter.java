/*
 * Feeds a list view with chat messages, using a left-hand layout for incoming messages and a
 * right-hand layout for the user's own messages. getItemViewType and getViewTypeCount report these
 * two kinds, so a recycled row is only reused for a message on the same side. getView inflates
 * each new row once, caches its views in a ViewHolder tag, and then fills in the name, avatar,
 * send-status indicator, content and time header. Incoming avatars come from iconUrl, set through
 * setIconUrl, via AsyncImageLoader. The user's own avatar uses a URL read from preferences in the
 * constructor and is shown through Universal Image Loader.
 */
package com.evdazo.f3.android.module.csa;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.ec602937.android.R;

import java.util.Date;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter
{
    /**
     *         功能说明：本类提供的数据对象类型.
     */
    public interface IMsgViewType
    {
        /** 来自对方的消息. */
        int IMVT_COM_MSG = 0;
        
        /** 放自己发送的消息. */
        int IMVT_TO_MSG = 1;
    }
    
    /**
     * These are initial pixel values only; the constructor replaces all three with dip-based sizes
     * before any row is built.
     */
    private int msgRlPadding = 10;
    
    private int msgRlPaddingLeft = 10;
    
    private int toMsgRlPaddingRight = 10;
    
    private Context context;
    
    private List<ChatMsgItem> datas;
    
    private LayoutInflater mInflater;
    
    // 头像
    private String iconUrl;
    
    /**
     * Options for the user's own avatar: fall back to module_csa_avatar on failure, cache in
     * memory and on disc, decode as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), scale
     * exactly, and fade in over zero time.
     */
    private DisplayImageOptions headerDisplayOption = new DisplayImageOptions.Builder().showImageOnFail( R.drawable.module_csa_avatar ).cacheInMemory().cacheOnDisc().delayBeforeLoading( 0 ).bitmapConfig( Bitmap.Config.RGB_565 ).imageScaleType( ImageScaleType.EXACTLY ).displayer( new FadeInBitmapDisplayer( 0 ) ).build();
    
    /**
     * Read once in the constructor, so a later change to the stored avatar URL does not reach an
     * adapter that already exists.
     */
    private String userHeaderUrl;
    
    /**
     * hodler 对象
     */
    static class ViewHolder
    {
        public TextView tvSendTime;
        
        public TextView tvUserName;
        
        public TextView tvContent;
        
        /**
         * Records the side the row was inflated for; it is set once, when the holder is created.
         */
        public boolean isComMsg = true;
        
        public ImageView avatar;
        
        public RelativeLayout chatMsgRl;
        
        public RelativeLayout timeRl;
        
        /**
         * Filled in by getView only for own-message rows, and looked up again each time such a row
         * is bound.
         */
        public ProgressBar progressbar;
        
        public ImageView failImage;
    }
    
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    
    public ChatMsgViewAdapter(Context context, List<ChatMsgItem> datas)
    {
        super();
        this.context = context;
        // The list is kept by reference, so items added to it appear after notifyDataSetChanged
        // without building a new adapter.
        this.datas = datas;
        mInflater = LayoutInflater.from( context );
        // Incoming rows get 6 dp on every side; own-message rows use the same values except for 16
        // dp on the right.
        msgRlPadding = ScreenUtils.dip2px( context, 6 );
        msgRlPaddingLeft = ScreenUtils.dip2px( context, 6 );
        toMsgRlPaddingRight = ScreenUtils.dip2px( context, 16 );
        PreferencesManager preferencesManager = new PreferencesManager( context );
        // Looks up the current user's id first, then that user's avatar URL stored under it.
        userHeaderUrl = preferencesManager.getUserHeadPhotourl( preferencesManager.getUserNewId() );
    }
    
    @Override
    public int getCount()
    {
        return datas.size();
    }
    
    @Override
    public Object getItem( int position )
    {
        return datas.get( position );
    }
    
    @Override
    public long getItemId( int position )
    {
        return position;
    }
    
    @Override
    public int getItemViewType( int position )
    {
        // Returns 0 for incoming and 1 for own messages; both values must stay below
        // getViewTypeCount, which the list view requires.
        ChatMsgItem entity = datas.get( position );
        
        if ( entity.isComMeg() )
        {
            return IMsgViewType.IMVT_COM_MSG;
        }
        else
        {
            return IMsgViewType.IMVT_TO_MSG;
        }
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of distinct values from getItemViewType, so adding a third message
        // kind means changing both methods.
        return 2;
    }
    
    @Override
    public View getView( int position, View convertView, final ViewGroup parent )
    {
        final ChatMsgItem entity = datas.get( position );
        boolean isComMsg = entity.isComMeg();
        String sendtime = entity.getAddTime();
        ViewHolder viewHolder = null;
        // Because the two sides are separate view types, a recycled convertView already has the
        // layout for this message's side and is only re-bound.
        if ( convertView == null )
        {
            if ( isComMsg )
            {
                convertView = mInflater.inflate( R.layout.module_csa_chatting_item_left, null );
            }
            else
            {
                convertView = mInflater.inflate( R.layout.module_csa_chatting_item_right, null );
            }
            viewHolder = new ViewHolder();
            viewHolder.tvSendTime = (TextView) convertView.findViewById( R.id.csa_time );
            viewHolder.tvUserName = (TextView) convertView.findViewById( R.id.csa_name );
            viewHolder.tvContent = (TextView) convertView.findViewById( R.id.csa_content );
            viewHolder.chatMsgRl = (RelativeLayout) convertView.findViewById( R.id.chat_id );
            viewHolder.timeRl = (RelativeLayout) convertView.findViewById( R.id.rl_time );
            // Makes links inside the message text clickable.
            viewHolder.tvContent.setMovementMethod( LinkMovementMethod.getInstance() );
            viewHolder.isComMsg = isComMsg;
            viewHolder.avatar = (ImageView) convertView.findViewById( R.id.csa_user );
            if ( isComMsg )
            {
                viewHolder.chatMsgRl.setPadding( msgRlPaddingLeft, msgRlPadding, msgRlPadding, msgRlPadding );
            }
            else
            {
                viewHolder.chatMsgRl.setPadding( msgRlPaddingLeft, msgRlPadding, toMsgRlPaddingRight, msgRlPadding );
            }
            // Storing the holder on the row lets recycled rows skip the findViewById calls.
            convertView.setTag( viewHolder );
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        if ( isComMsg )
        {
            // Every incoming row loads the same iconUrl; the sender's name is shown followed by a
            // colon.
            loadImage( iconUrl, viewHolder.avatar );
            viewHolder.tvUserName.setText( entity.getName() + ":" );
        }
        
        if ( !isComMsg )
        {
            viewHolder.progressbar = (ProgressBar) convertView.findViewById( R.id.progressbar );
            viewHolder.failImage = (ImageView) convertView.findViewById( R.id.failimage );
            // Status -1 shows the fail image, 0 shows the progress bar and 1 shows neither. Any
            // other value leaves both as the recycled row last had them.
            if ( entity.getStatus() == -1 )
            {
                viewHolder.progressbar.setVisibility( View.GONE );
                viewHolder.failImage.setVisibility( View.VISIBLE );
            }
            else if ( entity.getStatus() == 0 )
            {
                viewHolder.progressbar.setVisibility( View.VISIBLE );
                viewHolder.failImage.setVisibility( View.GONE );
            }
            else if ( entity.getStatus() == 1 )
            {
                viewHolder.progressbar.setVisibility( View.GONE );
                viewHolder.failImage.setVisibility( View.GONE );
            }
            // Own messages always carry the fixed label "我：" ("Me:") instead of a stored name.
            viewHolder.tvUserName.setText( "我：" );
            ImageLoader.getInstance().displayImage( userHeaderUrl, viewHolder.avatar, headerDisplayOption );
        }
        
        // Slashes are changed to dashes so the stored time parses with the yyyy-MM-dd HH:mm
        // pattern before getCompareDateStr turns it into a display label.
        Date date_time = DateTimeUtil.stringToDate( sendtime.replace( "/", "-" ), "yyyy-MM-dd HH:mm" );
        String dateStr = DateTimeUtil.getCompareDateStr( date_time.getTime() );
        boolean isShow = true;
        // The time header is shown only on the first message that has a given label. For example,
        // if items 0 and 3 share a label, item 3 hides its header. The loop reparses every earlier
        // item, so its cost grows with position.
        for ( int i = 0; i < position; i++ )
        {
            Date date_timei = DateTimeUtil.stringToDate( datas.get( i ).getAddTime().replace( "/", "-" ), "yyyy-MM-dd HH:mm" );
            if ( DateTimeUtil.getCompareDateStr( date_timei.getTime() ).equals( dateStr ) )
            {
                viewHolder.timeRl.setVisibility( View.GONE );
                isShow = false;
                break;
            }
        }
        
        // Visibility is set explicitly because a recycled row may still have the header hidden
        // from an earlier message.
        if ( isShow )
        {
            viewHolder.timeRl.setVisibility( View.VISIBLE );
            viewHolder.tvSendTime.setText( DateTimeUtil.getCompareDateStr( date_time.getTime() ) );
        }
        
        viewHolder.tvContent.setText( entity.getMsgStr() );
        
        return convertView;
    }
    
    /**
     * A null bitmap from the loader falls back to the loading placeholder drawable, so the view
     * never keeps an avatar from a recycled row.
     */
    private void loadImage( String url, final ImageView imageView )
    {
        asyncImageLoader.loadDrawable( url, false, new AsyncImageLoader.ImageCallback()
        {
            @Override
            public void imageLoaded( Bitmap bitmap )
            {
                if ( null != bitmap )
                {
                    imageView.setImageBitmap( bitmap );
                }
                else
                {
                    imageView.setImageResource( R.drawable.framework_img_loading_90_90 );
                }
            }
        } );
    }
    
    /**
     * Only rows bound after this call pick up the new URL; rows already on screen change on their
     * next getView.
     */
    public void setIconUrl( String iconUrl )
    {
        this.iconUrl = iconUrl;
    }
    
    public String getIconUrl()
    {
        return iconUrl;
    }
    
}
