/*
 * asBinder returns the object itself, letting a local implementation act as both the interface and
 * its binder.
 */
package evritix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A local binder that is its own interface.
 */
public class BinderStub extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
