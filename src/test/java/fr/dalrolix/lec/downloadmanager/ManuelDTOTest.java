/*
 * Checks the two values that ManuelDTO derives from its documents: the manual's status and its
 * download percentage. The helper builds each document from a {status, soFar, total} triple and
 * gives every one a path and a URL.
 */
package fr.dalrolix.lec.downloadmanager;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/** The rules that the download state rests on: status precedence and the combined percentage. */
public class ManuelDTOTest {

    private static ManuelDTO manuel(int[]... statusSoFarTotal) {
        ManuelDTO manuel = new ManuelDTO();
        ArrayList<ManuelDocumentDTO> urls = new ArrayList<>();
        for (int[] values : statusSoFarTotal) {
            ManuelDocumentDTO document = new ManuelDocumentDTO();
            document.setStatus(values[0]);
            document.setSoFarBytes(values[1]);
            document.setTotalBytes(values[2]);
            document.setPath("Manuels/m.pdf");
            document.setUrlpfs("http://localhost/manuels/m.pdf");
            urls.add(document);
        }
        manuel.setUrls(urls);
        return manuel;
    }

    @Test
    public void errorWinsOverPausedOverPendingOverCompleted() {
        // With no documents the status is 1.
        assertEquals(1, manuel().getStatus());
        // A document at 0 next to any other document gives 1.
        assertEquals(1, manuel(new int[]{3, 0, 0}, new int[]{0, 0, 0}).getStatus());
        assertEquals(1, manuel(new int[]{-3, 0, 0}, new int[]{0, 0, 0}).getStatus());
        ManuelDTO single = manuel(new int[]{-3, 0, 0});
        // The empty second entry that a single-document manual has in the table.
        single.getUrls().add(new ManuelDocumentDTO());
        assertEquals(-3, single.getStatus());
        assertEquals(-2, manuel(new int[]{-3, 0, 0}, new int[]{-2, 0, 0}).getStatus());
        // -2 wins whichever position it holds.
        assertEquals(-2, manuel(new int[]{-2, 0, 0}, new int[]{-3, 0, 0}).getStatus());
        assertEquals(-1, manuel(new int[]{-1, 0, 0}, new int[]{-2, 0, 0}).getStatus());
        // -1 wins over -2 and -3, again in either position.
        assertEquals(-1, manuel(new int[]{-3, 0, 0}, new int[]{-1, 0, 0}).getStatus());
    }

    @Test
    public void percentageCombinesAllDocumentsAndTruncates() {
        // Sums over all documents: (30 + 50) / (100 + 300) = 80/400 gives 20.
        assertEquals(20, manuel(new int[]{3, 30, 100}, new int[]{3, 50, 300}).getValueDownload());
        // 2/3 gives 66, truncated rather than rounded to 67.
        assertEquals(66, manuel(new int[]{3, 2, 3}).getValueDownload());
        // A total of 0 gives 0.
        assertEquals(0, manuel(new int[]{1, 0, 0}).getValueDownload());
    }
}
