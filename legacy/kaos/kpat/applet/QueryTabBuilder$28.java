/*
 * Builds the subject and range menus of the query tab in two phases. construct stores the
 * namespace list in _nsp2, and finished reads it after adding an item for each query variable. For
 * each namespace, one submenu lists its classes followed by its instances, recorded by short name
 * in _infoMenu2Hashtable. A second pass adds a range submenu per namespace that lists only
 * classes, each label prefixed with "*" and recorded in _infoMenuRangeHT under that prefixed key.
 */
package kaos.kpat.applet;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JMenu;

class QueryTabBuilder$28 extends SwingWorker {
   boolean noErrors;
   private final QueryTabBuilder queryTabBuilder;

   QueryTabBuilder$28(QueryTabBuilder queryTabBuilder) {
      this.queryTabBuilder = queryTabBuilder;
      noErrors = true;
   }

   public Object construct() {
      queryTabBuilder._nsp2 = queryTabBuilder.getNamespaces();
      return new Object();
   }

   public void finished() {
      Enumeration e = queryTabBuilder._variablesVector.elements();
      while (e.hasMoreElements()) {
         String variableName = (String)e.nextElement();
         queryTabBuilder._varMenu.add(new QueryTabBuilder.SubjectMenuItem(queryTabBuilder, variableName));
      }
      try {
         String shortName2 = null;
         for (int i = 0; i < queryTabBuilder._nsp2.length; i++) {
            JMenu nspMenu = new JMenu(queryTabBuilder._nsp2[i]);
            queryTabBuilder._namespMenu.add(nspMenu);
            Set classSet = queryTabBuilder._tunnelClient.getClassesDefInNamespace(queryTabBuilder._nsp2[i]);
            Set instancesSet = queryTabBuilder._tunnelClient.getInstancesDefInNamespace(queryTabBuilder._nsp2[i]);
            // classes first, then instances
            String[] strArray = new String[classSet.size() + instancesSet.size()];
            int k = 0;
            for (Iterator it = classSet.iterator(); it.hasNext(); ) {
               strArray[k] = (String)it.next();
               k++;
            }
            // Instances start right after the classes: with 3 classes and 2 instances the array
            // has 5 slots, classes fill slots 0 to 2 and instances fill 3 to 4.
            int m = classSet.size();
            Iterator iter = instancesSet.iterator();
            while (iter.hasNext()) {
               strArray[m] = (String)iter.next();
               m++;
            }
            for (int j = 0; j < strArray.length; j++) {
               // An empty-string entry is listed as "Empty".
               if ("".equals(strArray[j])) {
                  shortName2 = "Empty";
                  nspMenu.add(new QueryTabBuilder.SubjectMenuItem(queryTabBuilder, shortName2));
               } else {
                  shortName2 = queryTabBuilder.getShortName(strArray[j]);
                  nspMenu.add(new QueryTabBuilder.SubjectMenuItem(queryTabBuilder, shortName2));
               }
               // The first full name recorded for a short name wins, and later duplicates from
               // other namespaces are not stored.
               if (queryTabBuilder._infoMenu2Hashtable.isEmpty() || !queryTabBuilder._infoMenu2Hashtable.containsKey(shortName2))
                  queryTabBuilder._infoMenu2Hashtable.put(shortName2, strArray[j]);
            }
         }
         String shortRangeName = null;
         for (int i = 0; i < queryTabBuilder._nsp2.length; i++) {
            // Range submenus are titled with the namespace's short name, and the classes are
            // fetched from the tunnel client again for this pass.
            JMenu nspRangeMenu = new JMenu(queryTabBuilder.getShortName(queryTabBuilder._nsp2[i]));
            queryTabBuilder._rangeMenu.add(nspRangeMenu);
            Set classSet = queryTabBuilder._tunnelClient.getClassesDefInNamespace(queryTabBuilder._nsp2[i]);
            String[] strClassArray = queryTabBuilder.getStringArray(classSet);
            for (int k = 0; k < strClassArray.length; k++) {
               if (strClassArray[k] == null) {
                  shortRangeName = "Empty";
                  nspRangeMenu.add(new QueryTabBuilder.SubjectMenuItem(queryTabBuilder, shortRangeName));
               } else {
                  shortRangeName = queryTabBuilder.getShortName(strClassArray[k]);
                  // A class whose short name is X appears here as the item *X and is stored under
                  // the key *X.
                  nspRangeMenu.add(new QueryTabBuilder.SubjectMenuItem(queryTabBuilder, "*" + shortRangeName));
               }
               if (queryTabBuilder._infoMenuRangeHT.isEmpty() || !queryTabBuilder._infoMenuRangeHT.containsKey(shortRangeName))
                  queryTabBuilder._infoMenuRangeHT.put("*" + shortRangeName, strClassArray[k]);
            }
         }
      } catch (Exception x) {
         x.printStackTrace();
      }
      // These run after the try, so the timer and the progress monitor close even if building the
      // menus throws.
      queryTabBuilder._timer.stop();
      queryTabBuilder._progressMonitor.close();
   }
}
