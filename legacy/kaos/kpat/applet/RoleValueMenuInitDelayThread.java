/*
 * Waits half a second and then starts the role-value menu's InitThread only if the menu is still
 * selected, so briefly passing over the menu triggers no initialisation; an interruption is logged
 * and the check still runs.
 */
package kaos.kpat.applet;

class RoleValueMenuInitDelayThread extends Thread {

  private final ClassBuilderUtils.PropertiesPanel.RoleValueMenu menu;

  RoleValueMenuInitDelayThread(ClassBuilderUtils.PropertiesPanel.RoleValueMenu menu) {
    this.menu = menu;
  }

  public void run() {
    try {
      Thread.sleep(500);
    } catch (Exception xcp) {
      ClassBuilderUtils._logger.logMessage("inturrupted", xcp, 2);
    }
    if (menu._selected)
      new ClassBuilderUtils.PropertiesPanel.RoleValueMenu.InitThread(menu).start();
  }
}
