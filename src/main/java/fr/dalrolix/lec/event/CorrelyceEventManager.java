/*
 * Publishes numbered app events through one shared RxJava PublishSubject reached via getImpl().
 * Components subscribe to it, and callers emit code 0 or 1 through the two named methods. A
 * PublishSubject delivers only the events emitted after a subscription.
 */
package fr.dalrolix.lec.event;

import io.reactivex.rxjava3.subjects.PublishSubject;

public class CorrelyceEventManager {

    public PublishSubject<CorrelyceEvent> subject;

    public static CorrelyceEventManager getImpl() {
        return CorrelyceEventManager.HolderClass.INSTANCE;
    }

    private static final class HolderClass {
        /**
         * Created when HolderClass is first initialized, which is the first getImpl() call, and
         * JVM class initialization makes that happen once across threads. The public constructor
         * still makes separate instances, each with its own subject.
         */
        private static final CorrelyceEventManager INSTANCE = new CorrelyceEventManager();
    }

    public CorrelyceEventManager() {
        subject = PublishSubject.create();
    }

    // Evénement 0 : afficher le message de nouvelle version
    public void displayMessageNewVersion() {
        subject.onNext(new CorrelyceEvent(0));
    }

    // Evénement 1 : forcer la vérification de version
    public void forceCheckVersion() {
        subject.onNext(new CorrelyceEvent(1));
    }

    public PublishSubject<CorrelyceEvent> getSubject() {
        return subject;
    }
    
}
