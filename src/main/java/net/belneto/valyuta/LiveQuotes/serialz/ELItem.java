/*
 * Holds one quote row read from JSON whose keys are digit strings; Gson fills each final field
 * from the key in its @SerializedName, and any key with no matching field is dropped.
 */
package net.belneto.valyuta.LiveQuotes.serialz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ELItem implements Serializable {
  private static final long serialVersionUID = -3398208377833320923L;

  /**
   * Values stay Strings exactly as received, so no number parsing happens here.
   */
  @SerializedName("0") public final String _upDown;
  @SerializedName("1") public final String _code;
  @SerializedName("2") public final String _ask;
  @SerializedName("3") public final String _bid;
  @SerializedName("6") public final String _spread;
  @SerializedName("7") public final String _date;

  public ELItem(String upDown, String code, String ask, String bid, String spread, String date){
    this._upDown = upDown;
    this._code = code;
    this._ask = ask;
    this._bid = bid;
    this._spread = spread;
    this._date = date;
  }
}
