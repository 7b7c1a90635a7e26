/*
 * Gives subclasses a PropertyChangeSupport with the model as event source; they fire changes
 * through changeSupport, and listeners added here receive them.
 */
package ui_Controller.UI_LiveView.callbacks;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ObservableModel {
    protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    public void addListener (PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }
}
