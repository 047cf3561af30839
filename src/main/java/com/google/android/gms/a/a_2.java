package com.google.android.gms.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface identified by the IObjectWrapper descriptor string.
 */
public interface a_2
  extends IInterface
{
  public static abstract class a_3
    extends Binder
    implements a_2
  {
    public a_3()
    {
      attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
    }
    
    /**
     * Null stays null. A same-process object is returned as is; anything else is wrapped in an a_4
     * proxy.
     */
    public static a_2 zzbk(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      if ((localInterface != null) && ((localInterface instanceof a_2))) {
        return (a_2)localInterface;
      }
      return new a_4(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // 1598968902 equals Binder.INTERFACE_TRANSACTION. Every other code is left to Binder.
      switch (code)
      {
      // interface descriptor query
      case 1598968902: 
        reply.writeString("com.google.android.gms.dynamic.IObjectWrapper");
        return true;
      default: 
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    /**
     * Proxy that only exposes the remote binder and makes no transactions.
     */
    private static class a_4
      implements a_2
    {
      private IBinder a;
      
      a_4(IBinder binder)
      {
        this.a = binder;
      }
      
      public IBinder asBinder()
      {
        return this.a;
      }
    }
  }
}
