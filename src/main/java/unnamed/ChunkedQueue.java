/*
 * Append-only queue that stores items in arrays of chunkSize slots plus one extra slot that links
 * to the next array, so growth never copies existing items. add keeps tail and tailIndex at the
 * next free slot. toString walks from the head array, following those links for exactly size
 * items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChunkedQueue {

    Object[] head;
    Object[] tail;

    final int chunkSize;
    volatile int size;

    int tailIndex;

    public ChunkedQueue(int chunkSize)
    {
        this.chunkSize = chunkSize;
    }

    public void add(Object item)
    {
        // The first add starts a fresh head chunk.
        if( size == 0 )
        {
            head = new Object[chunkSize+1];
            tail = head;
            head[0] = item;
            tailIndex = 1;
            size = 1;
        }
        else if( tailIndex == chunkSize )
        {
            // the last slot of a full chunk links to the next chunk
            Object[] newTail = new Object[chunkSize+1];
            newTail[0] = item;
            // Example with chunkSize 3: after a, b and c fill slots 0 to 2 of the head, adding d
            // stores the new array in head[3] and puts d at its slot 0.
            tail[chunkSize] = newTail;
            tail = newTail;
            tailIndex = 1;
            size++;
        }
        else
        {
            tail[tailIndex] = item;
            tailIndex++;
            size++;
        }
    }

    public Object[] getHead()
    {
        return head;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString()
    {
        int chunkSize = this.chunkSize;
        // The volatile size is read once, so the walk covers a fixed count.
        int size = this.size;

        List<Object> list = new ArrayList<Object>(size+1);

        Object[] current = getHead();

        int index = 0;
        int i = 0;
        while( i < size )
        {
            list.add(current[index]);
            index++;
            i++;
            // Slot chunkSize holds the link rather than an item, so the walk jumps into the
            // following array.
            if( index == chunkSize )
            {
                current = (Object[]) current[chunkSize];
                index = 0;
            }
        }
        return list.toString();
    }
}
