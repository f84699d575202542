/*
 * Binder interface for remote music control. Stub.onTransact maps transaction codes 1 to 4 to
 * play, pause, stop and next on the implementing object. Before acting, it checks that each
 * request names the descriptor "tic.tac.toe.IMusicManager". A caller must use the same codes and
 * the same descriptor string.
 */
package tic.tac.toe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Music manager AIDL interface
 */
public interface MusicManager extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements MusicManager {
        public Stub() {
            // Registers the descriptor so that queryLocalInterface in the same process returns
            // this object rather than a proxy.
            this.attachInterface(this, "tic.tac.toe.IMusicManager");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean res = true;
            switch (code) {
                // Answers descriptor queries with the same string that enforceInterface checks
                // below.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("tic.tac.toe.IMusicManager");
                    break;
                }
                case 1: {
                    // enforceInterface throws SecurityException if the parcel carries a different
                    // descriptor.
                    data.enforceInterface("tic.tac.toe.IMusicManager");
                    play();
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    data.enforceInterface("tic.tac.toe.IMusicManager");
                    pause();
                    reply.writeNoException();
                    break;
                }
                case 3: {
                    data.enforceInterface("tic.tac.toe.IMusicManager");
                    stop();
                    reply.writeNoException();
                    break;
                }
                case 4: {
                    data.enforceInterface("tic.tac.toe.IMusicManager");
                    next();
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    res = super.onTransact(code, data, reply, flags);
                }
            }
            return res;
        }
    }

    void play();

    void pause();

    void stop();

    void next();
}
