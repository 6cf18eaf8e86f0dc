package app.ui;

import android.net.Uri;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds a multipart form body from name/value pairs. Names that start with "filename=" mark file
 * uploads.
 */
public class MultipartFormBuilder {
    List<NameValuePair> params = new ArrayList<NameValuePair>();

    public MultipartFormBuilder() {

    }

    /**
     * The given list is kept by reference, not copied. Changes made to it before buildEntity()
     * appear in the body.
     */
    public void setParams(List<NameValuePair> aParamList) {
        this.params = aParamList;
    }
    
    public HttpEntity buildEntity(){
        MultipartEntity mpEntity = null;
        try{
            // Creating HTTP Entity with content type as MULTIPART which allows us to send files also
            mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
           
            // Get the NameValuePairs from the request object
            for(int count = 0; count < params.size(); count++)
            {
                // Get the NameValuePair of the requests one by one
                BasicNameValuePair keypair = (BasicNameValuePair) params.get(count);
                
                // Get the Name from the NameValuePair
                String key = keypair.getName();
            
                // If the name of the keypair starts with "filename=", the value is a file to upload
                if(key.startsWith("filename="))
                {
                    // For a name "filename=photo", the value is read as a URI, its path is opened,
                    // and the part is named "photo". The file is always sent as image/jpg. A file
                    // that does not exist is skipped without error.
                    File tempImg = new File(Uri.parse(keypair.getValue()).getPath());
                    if(tempImg.exists())
                    {
                        // Create a file binary body object
                        FileBody fbody = new FileBody(tempImg, "image/jpg");
                        // Add the files to be uploaded to the MultipartEntity
                        mpEntity.addPart(key.substring((key.indexOf("=")+1)), fbody);
                    }
                }				
                else
                {
                    // If any parameter other than the files, add it as a StringBody. 
                    mpEntity.addPart(key, new StringBody(keypair.getValue(), Charset.forName("UTF-8")));
                }	
            }
            return mpEntity;
        } catch (Exception e) {
            // Any exception, including one from a pair that is not a BasicNameValuePair, is logged
            // and makes the method return null instead of a partial entity.
            KonyApplication.getLogger().log(2, "MultiPartHttpPost", e.getMessage());
            return null;
        }
    }
}
