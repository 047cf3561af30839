/*
 * Declares a Binder interface with no methods of its own. Stub registers itself under the
 * descriptor, so asInterface can return the local object in-process and wrap any other binder in
 * Proxy, which only hands the binder back. onTransact answers only the descriptor query and passes
 * every other code to Binder.
 */
package com.google.android.gms.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface identified by the IObjectWrapper descriptor string.
 */
public interface IObjectWrapper
  extends IInterface
{
  public static abstract class Stub
    extends Binder
    implements IObjectWrapper
  {
    public Stub()
    {
      // Registering here is what makes queryLocalInterface on this binder return this object,
      // which gives asInterface its same-process path.
      attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
    }
    
    /**
     * Null stays null. A same-process object is returned as is; anything else is wrapped in a
     * Proxy.
     */
    public static IObjectWrapper asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      // The instanceof check keeps an object registered under the same descriptor but of another
      // type from being cast.
      if ((localInterface != null) && ((localInterface instanceof IObjectWrapper))) {
        return (IObjectWrapper)localInterface;
      }
      // The Proxy keeps the original binder, so asBinder on the result returns the very object
      // that was passed in.
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Every other code is left to Binder.
      switch (code)
      {
      // interface descriptor query
      case INTERFACE_TRANSACTION: 
        // Writes the descriptor into the reply, where the caller reads it back to learn which
        // interface the binder implements.
        reply.writeString("com.google.android.gms.dynamic.IObjectWrapper");
        return true;
      default: 
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    /**
     * Proxy that only exposes the remote binder and makes no transactions.
     */
    private static class Proxy
      implements IObjectWrapper
    {
      private IBinder remote;
      
      Proxy(IBinder binder)
      {
        this.remote = binder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
    }
  }
}
