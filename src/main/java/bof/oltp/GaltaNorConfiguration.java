package bof.oltp;

import com.galtanor.config.EntityAttribute;

import java.util.List;

public class GaltaNorConfiguration {

  /**
   * The lists are stored and returned as the same reference, so caller changes show through.
   */
  private List<String> gridDataFilterChain;
  private List<EntityAttribute> uiConfig;
  private boolean checkBusyPeriod = false;

  private String defaultDialogTitle = "";

  public List<String> getGridDataFilterChain() {
    return gridDataFilterChain;
  }

  public void setGridDataFilterChain(List<String> gridDataFilterChain) {
    this.gridDataFilterChain = gridDataFilterChain;
  }

  public List<EntityAttribute> getUIConfig() {
    return uiConfig;
  }

  public void setUIConfig(List<EntityAttribute> uiconfigs) {
    this.uiConfig = uiconfigs;
  }

  public boolean getCheckBusyPeriod() {
    return this.checkBusyPeriod;
  }

  /**
   * Only "true", in any letter case, turns the check on. Null, "1", "yes" or any other text turns
   * it off, even if it was on before.
   */
  public void setCheckBusyPeriod(String value) {
    this.checkBusyPeriod = "true".equalsIgnoreCase(value);
  }

  public String getDefaultDialogTitle() {
    return defaultDialogTitle;
  }

  public void setDefaultDialogTitle(String defaultDialogTitle) {
    this.defaultDialogTitle = defaultDialogTitle;
  }
}
