/*
 * Runs an SMS purchase dialog for one of several items chosen by pointIndex, each needing a fixed
 * number of sent messages. tryStart advances a stage (0 price notice, 10 sending in progress, 100
 * done) and starts a thread whose run sends one text message and records the outcome in sendState
 * (4 sending, 1 sent, -1 failed). The thread only raises pendingUpdate. paint then picks it up,
 * refreshes the dialog text and clears the busy flag. Per-item sent counts are loaded from and
 * saved to a record store, so progress carries over to later instances.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPayScreen implements Runnable {
   public int sendState;
   public int stage;
   /**
    * False while a send thread runs and restored only by applyPending, so tryStart and canInput
    * refuse input until the first paint after the thread finishes.
    */
   public boolean ready = true;
   private MessageBox dialog;
   public int pointIndex;
   /**
    * Set by the worker thread or by tryStart, and consumed on the next paint.
    */
   public boolean pendingUpdate;
   /**
    * Messages required per item, indexed by pointIndex: 4, 2 and 4.
    */
   public int[] maxCounts = new int[]{4, 2, 4};
   /**
    * Messages already sent per item, read from the record store at construction.
    */
   public int[] sentCounts;

   public SmsPayScreen(int width, int height) {
      this.dialog = new MessageBox(null, 15, 15, width - 15, height - MessageBox.lineHeight - 15, false, width, height);
      this.sentCounts = (new SmsPayScreen.SendedNumRecordStore()).loadCounts();

      for(int i = 0; i < this.sentCounts.length; ++i) {
         System.out.println("sendedNum  [" + i + "] = " + this.sentCounts[i]);
      }

   }

   /**
    * Called from paint, so the dialog text and the ready flag change on the painting thread rather
    * than on the worker thread.
    */
   private void applyPending() {
      if (this.pendingUpdate) {
         this.pendingUpdate = false;
         this.showResult();
         this.ready = true;
      }

   }

   /**
    * Returns the price notice for items 0 to 2, giving the total cost, the per-message cost and
    * that backing out costs nothing. Any other index yields null.
    */
   private String messageText(int index) {
      String text = null;
      switch(index) {
      case 0:
         text = "最火爆的战争场面，最神秘的海底世界，游戏带领您深入大洋，驾驶火力强劲的最新型潜艇对抗未知的敌人。您将选择使用由示例服务商提供的短信互动业务，信息费共计4元，发送4条短信，信息费1元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
         break;
      case 1:
         text = "漫漫征途总是充满了危险和变数，修理您的潜艇让它保持最佳状态吧。您将选择使用由示例服务商提供的短信互动业务，信息费共计2元，发送2条短信，1元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
         break;
      case 2:
         text = "火力不够强大，武器不够多样？面对未知的敌人您需要最强装备。您将选择使用由示例服务商提供的短信互动业务，信息费共计4元，发送4条短信，1元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
      }

      return text;
   }

   public final void run() {
      MessageConnection connection = null;

      try {
         // Any exception while opening, building or sending counts as a failure. The connection is
         // closed in finally either way.
         connection = (MessageConnection)Connector.open("sms://10600000");
         TextMessage message = (TextMessage)connection.newMessage("text");
         message.setPayloadText("YOUR_SERVICE_CODE");
         connection.send(message);
         this.sendState = 1;
      } catch (Exception e) {
         this.sendState = -1;
      } finally {
         if (connection != null) {
            try {
               connection.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

      }

      // Only a successful send increments and saves the count and then picks the stage. For item
      // 0, which needs 4, counts 1 to 3 stay in stage 10 and the fourth send reaches 100.
      if (this.sendState == 1) {
         ++this.sentCounts[this.pointIndex];
         System.out.println("sendedNum[PointOrder]   ==    " + this.sentCounts[this.pointIndex]);
         (new SmsPayScreen.SendedNumRecordStore()).saveCount(this.pointIndex, this.sentCounts[this.pointIndex]);
         if (this.maxCounts[this.pointIndex] - this.sentCounts[this.pointIndex] > 0) {
            this.stage = 10;
         } else {
            this.stage = 100;
         }
      }

      // Set last, so the next paint sees the final stage and sendState together.
      this.pendingUpdate = true;
   }

   private void showResult() {
      String text = null;
      String progressText = null;
      // Stage 10 with sendState 4 (still sending) matches no branch, so the dialog keeps its
      // previous text.
      if (this.stage == 0) {
         text = this.messageText(this.pointIndex);
         this.dialog.setText(text);
      } else if (this.stage == 10) {
         if (this.sendState == 1) {
            System.out.println("sendedNum[PointOrder]  = " + this.sentCounts[this.pointIndex]);
            System.out.println("Max[PointOrder]  = " + this.maxCounts[this.pointIndex]);
            // Reports messages sent, messages left and the number of the next one. After 1 of 4 it
            // says 1 sent, 3 left, confirm to send the 2nd.
            progressText = "已经发送第" + this.sentCounts[this.pointIndex] + "条短信，还需发送" + (this.maxCounts[this.pointIndex] - this.sentCounts[this.pointIndex]) + "条扣费短信。请点击确认发送第" + (this.sentCounts[this.pointIndex] + 1) + "条。信息费1元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
            this.dialog.setText(progressText);
         } else if (this.sendState == -1) {
            text = "连接失败！此次操作未扣费！请返回上层界面重新开启。";
            this.dialog.setText(text);
         }
      } else if (this.stage == 100) {
         if (this.pointIndex == 0) {
            text = "恭喜您，付费成功，后续关卡已激活。";
         } else if (this.pointIndex == 1) {
            text = "恭喜您，付费成功。";
         } else if (this.pointIndex == 2) {
            text = "恭喜您，付费成功。";
         } else if (this.pointIndex == 3) {
            text = "恭喜您，付费成功。";
         }

         this.dialog.setText(text);
      }

   }

   public final void paint(Graphics graphics, int width, int height) {
      this.applyPending();
      graphics.setFont(MessageBox.font);
      graphics.setColor(16777215);
      // Clears the screen to white, overshooting 10 pixels above and below, then switches to black
      // for the text.
      graphics.fillRect(0, -10, width, height + 20);
      graphics.setColor(0);
      if (this.stage == 0) {
         this.dialog.anchor = 0;
         this.dialog.render(graphics);
         // Anchor 33 is BOTTOM | HCENTER, so the soft-key labels are centred 15 pixels in from
         // each side along the bottom edge. The left label means send and the right one cancel.
         graphics.drawString("发送", 15, height, 33);
         graphics.drawString("取消", width - 15, height, 33);
      } else if (this.stage == 10) {
         if (this.sendState == 1) {
            this.dialog.anchor = 0;
            this.dialog.render(graphics);
            graphics.drawString("发送", 15, height, 33);
            graphics.drawString("取消", width - 15, height, 33);
         } else if (this.sendState == -1) {
            this.dialog.anchor = 0;
            this.dialog.render(graphics);
            // After a failure, or once payment is finished, only a single OK label is shown, on
            // the left.
            graphics.drawString("确定", 15, height, 33);
         }
      } else if (this.stage == 100) {
         this.dialog.anchor = 0;
         this.dialog.render(graphics);
         graphics.drawString("确定", 15, height, 33);
      }

   }

   /**
    * Returns true only at stage 100 while idle. Otherwise it starts the first or next send. After
    * a failure it sets sendState to 1 and raises pendingUpdate, so the next paint shows either the
    * notice or the progress text.
    */
   public final boolean tryStart() {
      boolean finished = false;
      if (this.ready) {
         if (this.stage == 0) {
            this.stage = 10;
            this.sendState = 4;
            this.ready = false;
            (new Thread(this)).start();
         } else if (this.stage == 10) {
            if (this.sendState == 1) {
               this.sendState = 4;
               this.ready = false;
               (new Thread(this)).start();
            } else if (this.sendState == -1) {
               // If no message for this item went through, the flow restarts from the price
               // notice; otherwise it stays at stage 10 to continue.
               if (this.sentCounts[this.pointIndex] == 0) {
                  this.stage = 0;
               }

               this.sendState = 1;
               this.pendingUpdate = true;
            }
         } else if (this.stage == 100) {
            finished = true;
         }
      }

      return finished;
   }

   /**
    * Accepts input only while idle, at the notice stage or at stage 10 after a success. A failure
    * or the finished stage returns false.
    */
   public final boolean canInput() {
      if (this.ready) {
         if (this.stage == 0) {
            return true;
         }

         if (this.stage == 10) {
            if (this.sendState == -1) {
               return false;
            }

            return true;
         }
      }

      return false;
   }

   public final void showDialog() {
      this.dialog.show();
   }

   public final void hideDialog() {
      this.dialog.hide();
   }

   // Keeps the number of sent SMS per item in the "other" record store.
   class SendedNumRecordStore {
      public RecordStore recordStore;
      /**
       * Lets loadCounts size its array from the outer maxCounts.
       */
      public final SmsPayScreen owner;

      public SendedNumRecordStore() {
         this.owner = SmsPayScreen.this;
         this.recordStore = null;
      }

      /**
       * Opens the store, creating it if needed, and returns true only when it holds no records. On
       * an error it returns false.
       */
      public final boolean hasNoRecords() {
         try {
            this.recordStore = RecordStore.openRecordStore("other", true);
            if (this.recordStore.getNumRecords() == 0) {
               this.recordStore.closeRecordStore();
               return true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            this.recordStore.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return false;
      }

      /**
       * Reloads all counts so the other items keep their values, overwrites one, and stores the
       * whole array as 4-byte ints (12 bytes for three items).
       */
      public final void saveCount(int index, int count) {
         int[] counts = this.loadCounts();
         counts[index] = count;

         try {
            this.recordStore = RecordStore.openRecordStore("other", true);
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            // Once two record ids have been issued, deletes the newest record before adding the
            // new one. The first two saves create records 1 and 2, and the third deletes 2 and
            // adds 3, so the latest write is always the highest id.
            if (this.recordStore.getNextRecordID() > 2) {
               this.recordStore.deleteRecord(this.recordStore.getNextRecordID() - 1);
            }
         } catch (Exception e) {
         }

         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(byteOut);

         try {
            for(int i = 0; i < counts.length; ++i) {
               dataOut.writeInt(counts[i]);
            }
         } catch (IOException e) {
         }

         byte[] data = byteOut.toByteArray();

         try {
            byteOut.close();
            dataOut.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         try {
            this.recordStore.addRecord(data, 0, data.length);
            this.recordStore.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      public final int[] loadCounts() {
         // Counts default to zero when the store is empty. They also stay zero for fields past the
         // end of a short record, where readInt throws and the loop stops.
         int[] counts = new int[this.owner.maxCounts.length];
         if (this.hasNoRecords()) {
            return counts;
         }

         try {
            this.recordStore = RecordStore.openRecordStore("other", true);
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            // Reads the record with the highest issued id, which saveCount keeps as the latest
            // one.
            if (this.recordStore.getNextRecordID() >= 2) {
               byte[] record = this.recordStore.getRecord(this.recordStore.getNextRecordID() - 1);
               ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
               DataInputStream dataIn = new DataInputStream(byteIn);

               try {
                  for(int i = 0; i < counts.length; ++i) {
                     counts[i] = dataIn.readInt();
                  }
               } catch (IOException e) {
                  e.printStackTrace();
               }

               try {
                  dataIn.close();
                  byteIn.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         } catch (Exception e) {
         }

         try {
            this.recordStore.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return counts;
      }
   }
}
