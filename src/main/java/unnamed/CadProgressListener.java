/*
 * Listens to a progress status and relays it to the owning importer. Each value change is passed
 * to the importer's progress listener at one fifth of its size. On completion it logs a message
 * formatted with the name given at construction.
 */
package unnamed;

import cadex.Base_ProgressStatus;

final class CadProgressListener extends Base_ProgressStatus.Observer
{
  /**
   * Read only by Completed, where it is the single argument of the completion message.
   */
  private String name;
  final CadImporter owner;
  private static final String completedMessage;

  public CadProgressListener(CadImporter paramCadImporter, String paramString)
  {
    this.owner = paramCadImporter;
    this.name = paramString;
  }

  public void Completed(Base_ProgressStatus paramBase_ProgressStatus) {
    Log.logger.info(CollectionUtil.format(completedMessage, new Object[] { this.name }));
  }

  public void ChangedValue(Base_ProgressStatus paramBase_ProgressStatus) {
    // The status value is scaled by 0.2 before it reaches the importer, so a value of 3 is
    // reported as 0.6.
    this.owner.progressListener.accept(0.2F * paramBase_ProgressStatus.Value());
  }

  static
  {
    char[] arrayOfChar = "".toCharArray();
    int i = 0;
    if (arrayOfChar.length > 0) do // the table is empty: the message stays empty
    {
      int key;
      switch (i % 7) {
      case 0:
        key = 101; break;
      case 1:
        key = 116; break;
      case 2:
        key = 47; break;
      case 3:
        key = 69; break;
      case 4:
        key = 63; break;
      case 5:
        key = 107; break;
      default:
        key = 67; break;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ (2 ^ key));
      i++;
    } while (i < arrayOfChar.length);
    completedMessage = new String(arrayOfChar).intern();
  }
}
