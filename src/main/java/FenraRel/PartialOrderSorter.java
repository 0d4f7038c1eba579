/*
 * Completes an ORDER BY over rows whose runs of equal first-key values arrive consecutively. setup
 * enables this only for two or more order columns whose first is orderable and whose second is
 * secondary-orderable; otherwise process returns each chunk unchanged. Each run is held in a
 * KeyedBuffer keyed by the second key and emitted when the first key changes. lastKeyValue and the
 * buffer persist across process calls, so a call with lastChunk true is needed to flush the final
 * run.
 */
package FenraRel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PartialOrderSorter {
   private ColumnMeta firstKey;
   private ColumnMeta secondKey;
   private StatementContext context;
   private SortKey lastKeyValue;
   private KeyedBuffer<SortKey, Request> buffer;

   public void setup(List<ColumnMeta> orderByColumns, StatementContext context) throws Exception {
      if (orderByColumns != null && orderByColumns.size() > 1) {
         ColumnMeta first = orderByColumns.get(0);
         ColumnMeta second = orderByColumns.get(1);
         if (first.isOrderable() && second.isSecondaryOrderable()) {
            this.firstKey = first;
            this.secondKey = second;
         }
      }

      this.context = context;
      if (this.firstKey != null) {
         LoggerFactory.get(context.getLogger()).log("ORDER BY will be completed with partial list : " + SqlFormatter.getInstance().format(((ExpressionHolder)this.secondKey).getExpression()), LogLevel.COMMENTS);
         this.secondKey.init(context);
         this.firstKey.init(context);
         this.buffer = new KeyedBuffer<>(context);
      }

   }

   private void drainBuffer(List<Request> out) {
      Iterator iterator = this.buffer.values().iterator();

      while(iterator.hasNext()) {
         Request request = (Request)iterator.next();
         out.add(request);
      }

      this.buffer.clear();
   }

   public List<Request> process(List<Request> entries, boolean lastChunk) throws Exception {
      if (this.firstKey == null) {
         return entries;
      } else {
         List<Request> out = new ArrayList();
         Iterator iterator = entries.iterator();

         while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            SortKey keyValue = (SortKey)this.firstKey.getKey(request);
            // A new first-key value flushes the previous run before this row is buffered; the very
            // first row, with lastKeyValue null, just starts a run.
            if (this.lastKeyValue != null && this.lastKeyValue.compareTo(keyValue, this.context) != 0) {
               this.drainBuffer(out);
            }

            this.lastKeyValue = keyValue;
            SortKey newKey = (SortKey)this.secondKey.getKey(request);
            this.buffer.put(newKey, request);
         }

         if (lastChunk) {
            this.drainBuffer(out);
         }

         return out;
      }
   }
}
