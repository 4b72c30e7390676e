/*
 * Process-wide list of EventNotify listeners. notifyObjects posts one Runnable to a Handler for
 * each listener that is visible at that moment, so delivery happens later on the Handler's thread
 * and hidden listeners miss the event. Every listener receives the same Bundle object.
 */
package com.quavedor.util;

import android.os.Bundle;
import android.os.Handler;

import com.quavedor.gtaxialpha.EventNotify;
import com.quavedor.gtaxialpha.EventType;

import java.util.ArrayList;
import java.util.List;

public class Notifier
{
  private static Notifier _instance;
  private List<EventNotify> objectsTo;
  private Handler handler;

  private Notifier()
  {
    this.objectsTo = new ArrayList<EventNotify>();
    // new Handler() binds to the looper of the thread that first calls get_instance, so that
    // thread needs a looper, and every event is delivered there.
    this.handler = new Handler();
  }

  public synchronized void notifyObjects(EventType type, Bundle bundle)
  {
    for (EventNotify evtObj : this.objectsTo){
       if(evtObj.isvisible()){
        this.handler.post(new NotifyObject(evtObj, type, bundle));
      }
    }
  }

  public synchronized void addObjectEvent(EventNotify obj)
  {
    // Registration is synchronized with notifyObjects, and a duplicate registration delivers each
    // event twice.
    this.objectsTo.add(obj);
  }

  public synchronized void removeObjectEvent(EventNotify obj)
  {
    this.objectsTo.remove(obj);
  }

  public static Notifier get_instance()
  {
    if (_instance == null) {
      _instance = new Notifier();
    }
    return _instance;
  }

  private static class NotifyObject
    implements Runnable
  {
    EventNotify evtObj;
    EventType type;
    Bundle bundle;

    public NotifyObject(EventNotify evtObj, EventType type, Bundle bundle)
    {
      this.evtObj = evtObj;
      this.type = type;
      this.bundle = bundle;
    }
    
    public void run() {
      this.evtObj.notifyObject(this.type, bundle);
    }
  }
}
