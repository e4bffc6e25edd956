/*
 * Receives FileDownloader callbacks for one document of one manuel and keeps that document's byte
 * counts, status and end date current. It reports in three ways: events sent through LecPlugin, a
 * system notification keyed by the document's idTask, and TasksManager calls that save status and
 * send stats. The percentage it reports is computed by ManuelDTO.getValueDownload over every
 * document in the ManuelDTO it was given. Status is saved only on error, pause and completion;
 * pending, connected and progress change memory only.
 */
package fr.dalrolix.lec.downloadmanager;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hypertrack.hyperlog.HyperLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import fr.dalrolix.lec.CorrelyceApplication;
import fr.dalrolix.lec.CorrelyceLauncherActivity;
import fr.dalrolix.lec.R;
import fr.dalrolix.lec.capacitor.LecPlugin;
import fr.dalrolix.lec.network.AccountDTO;

import java.io.IOException;
import java.util.Date;

public class ManuelDownloadListener extends FileDownloadListener {

	private final static String TAG = "ManuelDownloadListener";

	TasksManager tasksManager;
	ManuelDTO manuelDTO;
	ManuelDocumentDTO manuelDocumentDTO;
	AccountDTO accountDTO;
	NotificationCompat.Builder builder;
	NotificationManagerCompat notificationManager;
	/**
	 * This is the highest percentage already reported. Events and notification updates go out only
	 * when it rises, not on every progress callback.
	 */
	int previousProgressDownload = 0;

	public ManuelDownloadListener(final TasksManager tasksManager, final ManuelDTO manuelDTO, final ManuelDocumentDTO manuelDocumentDTO, AccountDTO accountDTO) {
		super();
		this.tasksManager = tasksManager;
		this.manuelDTO = manuelDTO;
		this.manuelDocumentDTO = manuelDocumentDTO;
		this.accountDTO = accountDTO;
		// notification
		this.builder = new NotificationCompat.Builder(tasksManager.getCorrelyceLauncherActivity(), CorrelyceLauncherActivity.CHANNEL_ID)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle("Téléchargement du manuel " + manuelDocumentDTO.getTitle())
				.setProgress(100, 0, false)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		// One builder is made here and reused by every callback, so each setContentTitle or
		// setContentText call replaces the text shown before.
		this.notificationManager = NotificationManagerCompat.from(tasksManager.getCorrelyceLauncherActivity());
	}

	// event statuses: 1 pending, 2 connected, 3 progress, -1 error, -2 paused, -3 completed
	@Override
	protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
		manuelDocumentDTO.setSoFarBytes(soFarBytes);
		manuelDocumentDTO.setTotalBytes(totalBytes);
		// After a resume the pending event can carry a non-zero percentage, since it uses the byte
		// counts just recorded.
		LecPlugin.getInstance().sendDownloadManuelEvent(manuelDTO.getDocId(), manuelDTO.getValueDownload(), FileDownloadStatus.pending);
	}

	@Override
	protected void started(final BaseDownloadTask task) {
		super.started(task);
	}

	@Override
	protected void connected(final BaseDownloadTask task, final String etag, final boolean isContinue, final int soFarBytes, final int totalBytes) {
		manuelDocumentDTO.setSoFarBytes(soFarBytes);
		manuelDocumentDTO.setTotalBytes(totalBytes);
		//notify
		LecPlugin.getInstance().sendDownloadManuelEvent(manuelDTO.getDocId(), manuelDTO.getValueDownload(), FileDownloadStatus.connected);
		super.connected(task, etag, isContinue, soFarBytes, totalBytes);
	}

	@Override
	protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
		manuelDocumentDTO.setSoFarBytes(soFarBytes);
		manuelDocumentDTO.setTotalBytes(totalBytes);
		int valueDownload = manuelDTO.getValueDownload();
		// If the previous value was 41, another 41 sends nothing, while 42 sends an event, updates
		// the notification and stores 42. After a drop, nothing is sent until the value passes the
		// stored figure again.
		if (previousProgressDownload < valueDownload) {
			LecPlugin.getInstance().sendDownloadManuelEvent(manuelDTO.getDocId(), valueDownload, FileDownloadStatus.progress);
			this.builder
				.setProgress(100, valueDownload, false)
				.setSilent(true)
				.setContentTitle("Téléchargement du manuel " + manuelDocumentDTO.getTitle() + " - " + valueDownload + " %");
			// Using idTask as the notification id gives one notification per document, which each
			// update replaces. idTask must be set before events arrive, because it is unboxed
			// here.
			this.notificationManager.notify(manuelDocumentDTO.getIdTask(), this.builder.build());
			previousProgressDownload = valueDownload;
		}
	}

	@Override
	protected void error(final BaseDownloadTask task, final Throwable e) {
		manuelDocumentDTO.setStatus(FileDownloadStatus.error);
		manuelDocumentDTO.setDateFinTelechargement(new Date());
		// On error, the status is saved and stats are sent at once; on completion, stats wait
		// until the whole manuel is complete.
		tasksManager.saveManuelDocumentStatus(manuelDocumentDTO);
		tasksManager.sendStats(accountDTO, manuelDTO, manuelDocumentDTO);
		// An error always reports 0 percent, whatever bytes were received.
		LecPlugin.getInstance().sendDownloadManuelEvent(manuelDTO.getDocId(), 0, FileDownloadStatus.error);
		this.builder
				.setContentTitle("Erreur téléchargement du manuel " + manuelDocumentDTO.getTitle() + " !")
				.setSilent(false);
		this.notificationManager.notify(manuelDocumentDTO.getIdTask(), this.builder.build());
		// Only an IOException cause adds the log line with the URL. A cause message of exactly
		// "Permission denied" also shows a toast and asks the activity to check permissions again.
		if (e instanceof Throwable &&  e.getCause() instanceof IOException ) {
			//on envoie l'URL dans le fichier log
			HyperLog.i(TAG, "Erreur de téléchargement due à l'exception " + e.getMessage() + " " + e.getCause() + " pour le manuel " + manuelDocumentDTO.getUrlpfs());
			//solution : on envoie un message d'erreur
			if ("Permission denied".equals(e.getCause().getMessage())) {
				Toast.makeText(CorrelyceApplication.getAppContext(), "Vous devez autoriser l'accès aux fichiers pour le téléchargement.", Toast.LENGTH_LONG).show();
				tasksManager.getCorrelyceLauncherActivity().checkPermissions(); //on force la vérification de la permission
			}
		}
		// This line is logged for every error, whether or not the branch above ran.
		HyperLog.i(TAG, "Erreur téléchargement : "  + e);
	}

	@Override
	protected void warn(final BaseDownloadTask task) {
		Toast.makeText(CorrelyceApplication.getAppContext(), "Reprise du téléchargement pour le manuel " + manuelDocumentDTO.getTitle(), Toast.LENGTH_LONG).show();
		HyperLog.i(TAG, "Reprise du téléchargement pour le manuel " + manuelDocumentDTO.getTitle());
	}

	@Override
	protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
		manuelDocumentDTO.setSoFarBytes(soFarBytes);
		manuelDocumentDTO.setTotalBytes(totalBytes);
		// The status is read from the task itself, so what gets saved is whatever the library
		// reports.
		manuelDocumentDTO.setStatus(task.getStatus());
		manuelDocumentDTO.setDateFinTelechargement(new Date());
		tasksManager.saveManuelDocumentStatus(manuelDocumentDTO);
		int valueDownload = manuelDTO.getValueDownload();
		LecPlugin.getInstance().sendDownloadManuelEvent(manuelDTO.getDocId(), valueDownload, FileDownloadStatus.paused);
		this.builder
			.setContentTitle("Téléchargement du manuel " + manuelDocumentDTO.getTitle() + " en pause - " + valueDownload + " %")
			.setSilent(true);
		this.notificationManager.notify(manuelDocumentDTO.getIdTask(), this.builder.build());
	}

	@Override
	protected void completed(final BaseDownloadTask task) {
		HyperLog.i(TAG, "Fichier complet " + task.getUrl() + " installé dans le répertoire " + task.getPath());
		manuelDocumentDTO.setStatus(task.getStatus());
		manuelDocumentDTO.setDateFinTelechargement(new Date());
		tasksManager.saveManuelDocumentStatus(manuelDocumentDTO);
		// getStatus gives -3 only once every valid document is completed, so this block runs once,
		// for the last document to complete.
		if (manuelDTO.getStatus() == FileDownloadStatus.completed) {
			// Stats are sent along with whichever document finished last, not with every document.
			LecPlugin.getInstance().sendDownloadManuelEvent(manuelDTO.getDocId(), 100, FileDownloadStatus.completed);
			tasksManager.sendStats(accountDTO, manuelDTO, manuelDocumentDTO);
			PendingIntent pendingIntent = getIntentFrom(manuelDTO);
			this.builder.setSmallIcon(R.drawable.notification_icon)
					.setContentTitle("Téléchargement terminé !")
					.setContentText("Le manuel " + manuelDocumentDTO.getTitle() + " est prêt.")
					.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			// The "Ouvrir" action is added only when the manuel has an appLinkUrl.
			if (pendingIntent != null) {
				this.builder.addAction(R.drawable.notification_icon, "Ouvrir", pendingIntent);
			}
			this.notificationManager.notify(manuelDocumentDTO.getIdTask(), this.builder.build());
		}
	}

	PendingIntent getIntentFrom(ManuelDTO manuel) {
		if (manuel.getAppLinkUrl() != null) {
			Uri uri = Uri.parse(manuel.getAppLinkUrl());
			Intent fullAppIntent = new Intent(Intent.ACTION_VIEW, uri);
			fullAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Every manuel uses request code 0, but intents with different data URIs are still
			// different PendingIntents. FLAG_ONE_SHOT lets the action fire only once.
			return PendingIntent.getActivity(this.tasksManager.getCorrelyceLauncherActivity().getBaseContext(), 0, fullAppIntent, PendingIntent.FLAG_ONE_SHOT);
		} else {
			return null;
		}
	}

	/**
	 * Prefixes are checked in order and the first match wins; an unmatched diffuseur gives "".
	 * diffuseur must not be null.
	 */
	String getPackageName(String diffuseur) {
		if (diffuseur.startsWith("bibliomanuels"))
			return "ean3133091123925.com.bordasnathan.bibliomanuels";
		if (diffuseur.startsWith("lib-manuels"))
			return "fr.libmanuels";
		if (diffuseur.startsWith("ene") || diffuseur.startsWith("educadhoc"))
			return "com.hachette.hereaderepubv2";
		if (diffuseur.startsWith("lelivrescolaire") || diffuseur.startsWith("lls") || diffuseur.startsWith("lelivrescolaire-lycee"))
			return "fr.lelivrescolaire.lycee";
		return "";
	}
}
