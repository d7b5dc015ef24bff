/*
 * Wraps AsyncTask so that a subclass supplies only the background work in doWork, and the result
 * goes to a CallBack passed as the first execute argument. doInBackground takes the callback from
 * params[0] and runs doWork with the whole array. Any exception is stored in the public exception
 * field and leaves the result null. onPostExecute then passes that result, which may be null, to
 * the callback on the UI thread. Callers therefore check exception to tell a failure apart from a
 * legitimately null result.
 */
package com.evdazo.f3.android.module.csa;

import android.content.Context;
import android.os.AsyncTask;

import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.util.LogManager;

/**
 * 
 *         功能说明：封装AsyncTask
 */
public abstract class BaseTask<T> extends AsyncTask<Object, Object, T>
{

        /**
         * 上下文对象
         */
        public Context context;
        
        /**
         * Set only when the cast or doWork throws in doInBackground; it stays null after a
         * successful run.
         */
        public Exception exception;
        
        private CallBack callback;
        
        protected BaseTask()
        {
                super();
        }
        
        public BaseTask( Context context )
        {
                super();
                this.context = context;
        }
        
        @Override
        protected void onPreExecute()
        {
                super.onPreExecute();
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected T doInBackground( Object... params )
        {
                T result = null;
                try
                {
                        // The cast sits inside the try, so a first argument that is not a CallBack
                        // is recorded in exception instead of escaping the worker thread.
                        callback = (CallBack) params[0];
                        // doWork gets the full array, so the callback is still at index 0 and the
                        // subclass's own arguments start at index 1.
                        result = doWork( params );
                }
                catch ( Exception e )
                {
                        exception = e;
                        e.printStackTrace();
                        LogManager.d( "BaseTask Exception...." );
                }
                return result;
        }
        
        /**
         * 子类实现这个方法去做任务.
         *         
         * @param params params
         * @return 参数类型
         */
        public abstract T doWork( Object... params )
                throws Exception;
        
        @Override
        protected void onPostExecute( T result )
        {
                super.onPostExecute( result );
                callback.doCallBack( result );
        }
}
