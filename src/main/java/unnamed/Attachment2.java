/*
 * Holds one decoded attachment: its parts, a property table, a data stream and an optional nested
 * message, and answers lookups over them. data and nestedMessage are filled either by their own
 * setters or by setProperties, which takes both from the first value of property 14081.
 * getContentType resolves lazily from properties first and parts second, and caches any non-null
 * answer. setData closes the stream it replaces, and close releases the parts first, then data,
 * properties and the nested message.
 */
package unnamed;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Attachment2 implements Closeable
{
    /**
     * Starts empty. addPart appends to it, while setParts replaces the reference itself, so the
     * caller's list is then shared and getParts hands out that same live list.
     */
    List<AttachmentPart> parts = new ArrayList<>();
    String contentType;
    RangeInputStream data;
    EntryTable properties;
    NestedMessage nestedMessage;
    
    
    public Attachment2() {
        super();
    }
    
    
    public void addPart( AttachmentPart ap )
    {
        parts.add( ap );
    }
    
    
    public AttachmentPart getPart( int pid )
    {
        return AttachmentPart.findPart( parts, pid );
    }
    
    
    public List<AttachmentPart> getParts()
    {
        return parts;
    }
    
    
    @Override
    public void close()
        throws IOException
    {
        ContentTypeChecker.closeParts( parts );
        ContentTypeChecker.closeResources( data, properties, nestedMessage );
    }
    
    
    public String getContentType()
    {
        // Only a non-null result is cached, so when every source yields null the lookup runs again
        // on the next call. The order is property 14087, then 14084, then part 0x9001, then part
        // 0x8010, and the first non-null value wins.
        if( contentType == null )
        {
            // Only IOException is caught here; a value that is not a String throws
            // ClassCastException out of this method.
            try
            {
                // The assignment inside the condition stores the value of 14087, and 14084 is read
                // only when that is null; both are skipped when properties is null.
                if( (properties != null)
                    && ((contentType = (String)properties.getValue( 14087 ))
                        == null) )
                {
                    contentType = (String)properties.getValue( 14084 );
                }
                
                if( contentType == null )
                {
                    AttachmentPart ap = getPart( 0x9001 );
                    if( ap != null )
                    {
                        contentType = (String)ap.getValue();
                    }
                }
                
                if( contentType == null )
                {
                    AttachmentPart ap = getPart( 0x8010 );
                    if( ap != null )
                    {
                        contentType = (String)ap.getValue();
                    }
                }
            }
            catch( IOException ex )
            {
                // Fall through;
                // contentType will still be null.
                contentType = null;
            }
        }
        
        return contentType;
    }
    
    
    public EntryTable getProperties()
    {
        return properties;
    }
    
    
    public NestedMessage getNestedMessage()
    {
        return nestedMessage;
    }
    
    
    public RangeInputStream getData()
    {
        return data;
    }
    
    
    public void setParts( List<AttachmentPart> parts )
    {
        this.parts = parts;
    }
    
    
    public void setContentType( String contentType )
    {
        this.contentType = contentType;
    }
    
    
    public void setProperties( EntryTable properties )
        throws IOException
    {
        // The table is stored before its entry is examined, so an IOException from the reads below
        // still leaves it set.
        this.properties = properties;
        
        if( properties != null )
        {
            TableEntry entry = properties.getEntry( 14081 );
            
            // Only the first value of a non-empty entry is used; an absent or empty entry leaves
            // data and nestedMessage unchanged.
            if( (entry != null) && (entry.getCount() > 0) )
            {
                EntryValue entryValue = entry.getValues()[0];
                
                if( entryValue != null )
                {
                    RangeInputStream data = entryValue.getStream();
                    
                    if( entry.getType() == 13 )
                    {
                        // skip the first 16 bytes of an object-typed value
                        data.readBytes( 16 );
                    }
                    
                    setData( data );
                    
                    Object source = entryValue.getSource();
                    
                    // The finally closes the source whether or not NestedMessage construction
                    // succeeds, so the source cannot be used after this method returns.
                    try
                    {
                        if( source instanceof MessageSource )
                        {
                            setNestedMessage( new NestedMessage( (MessageSource)source ) );
                        }
                    }
                    finally
                    {
                        if( source instanceof Closeable )
                        {
                            ((Closeable)source).close();
                        }
                    }
                }
            }
        }
    }
    
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append( "Attachment:" );

        for( AttachmentPart part : parts )
        {
            sb.append( "\n  " );
            sb.append( part );
        }
        
        if( data != null )
        {
            sb.append( "\n  data=" );
            sb.append( data );
        }
        
        if( properties != null )
        {
            sb.append( "\n  props=" );
            
            for( TableEntry property : properties.getEntries() )
            {
                sb.append( "\n    " );
                sb.append( property );
            }
        }
        
        if( nestedMessage != null )
        {
            sb.append( "\n  Nested Message:" );
            sb.append( nestedMessage );
        }
        
        return sb.toString();
    }
    
    
    public void setNestedMessage( NestedMessage nestedMessage )
    {
        this.nestedMessage = nestedMessage;
    }
    
    
    public void setData( RangeInputStream data )
    {
        // A failure while closing the old stream is ignored, and the replacement still happens.
        if( this.data != null )
        {
            try
            {
                this.data.close();
            }
            catch( IOException ignore )
            {
                // Nothing we can really do, is there?
            }
        }
        
        this.data = data;
    }
    
    
    public void writeTo( OutputStream out )
        throws IOException
    {
        // When data is null nothing is written and out is untouched. Otherwise the copy reads from
        // a new RangeInputStream built from data, not from data itself.
        if( data != null )
        {
            ContentTypeChecker.copyStream( new RangeInputStream( data ), out, -1L, true, false );
        }
    }
    
    
    public void saveToFile( String name )
        throws IOException
    {
        // FileOutputStream creates or truncates the named file. The finally closes it even when
        // writeTo throws, which can leave a partial file behind.
        FileOutputStream fis = new FileOutputStream( name );
        
        try
        {
            writeTo( fis );
        }
        finally
        {
            fis.close();
        }
    }
}
